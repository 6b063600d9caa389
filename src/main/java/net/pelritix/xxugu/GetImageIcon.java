package net.pelritix.xxugu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Maps a file name's extension to an icon loaded once in the constructor. images7 and images9 are
 * not used by getImage.
 */
public class GetImageIcon {
	String name;
	Drawable images1, images2, images3, images4, images5, images6, images7, images8, images9;
	public GetImageIcon(Context context) {
	Resources res = context.getResources();
	images1 = res.getDrawable(R.drawable.documents);
	images2 = res.getDrawable(R.drawable.apk);
	images3 = res.getDrawable(R.drawable.archive);
	images4 = res.getDrawable(R.drawable.movies);
	images5 = res.getDrawable(R.drawable.music);
	images6 = res.getDrawable(R.drawable.pictures);
	images7 = res.getDrawable(R.drawable.directory);
	images8 = res.getDrawable(R.drawable.android);
	
	}
	public Drawable getImage(String name){
		Drawable logo = null;
	
		// Matching is case-sensitive, and only the uppercase variants listed match: ".Mp3" or
		// ".PNG" fall through to the default icon.
		if (name.endsWith(".mp3") || name.endsWith(".MP3") || name.endsWith(".wma") || 
				name.endsWith(".wav") ||name.endsWith(".ogg") ||name.endsWith(".amr") || 
				name.endsWith(".midi")){ 
				logo = images5;
				} 
		else if (name.endsWith(".mpeg") || name.endsWith(".3gp") || name.endsWith(".FLV") || 
				name.endsWith(".mp4") ||name.endsWith(".MP4") ||name.endsWith(".flv") || 
				name.endsWith(".wmv") ||name.endsWith(".avi") || name.endsWith(".AVI")||
				name.endsWith(".mkv")){ 
			logo = images4;
			} 

		else if (name.endsWith(".apk")){ 
			logo = images2;
		} 
		else if (name.endsWith(".htm") || name.endsWith(".html") || name.endsWith(".php") || 
				name.endsWith(".txt") ||name.endsWith(".csv") ||name.endsWith(".xml") || 
				name.endsWith(".doc") ||name.endsWith(".docx")){
			logo = images1;
			} 
		else if (name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".jpg") || 
				name.endsWith(".jpeg") || name.endsWith(".bmp")) { 
			logo = images6;
			} 
		else if (name.endsWith(".jar") || name.endsWith(".zip") || name.endsWith(".rar") ||
				name.endsWith(".gz")) { 
			logo = images3;
			} 
        else{ 
        // Any name with no listed extension gets images8.
        logo = images8;
        } 
	return logo;
}
}
