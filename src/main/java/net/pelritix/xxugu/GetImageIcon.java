/*
 * Icons are fetched once per Context into fields. getImage then only chooses among those loaded
 * Drawables by comparing the end of a name, so no resource is looked up for each file.
 */
package net.pelritix.xxugu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Maps a file name's extension to an icon loaded once in the constructor. The directory icon is
 * not used by getImage.
 */
public class GetImageIcon {
	Drawable documentsIcon, apkIcon, archiveIcon, moviesIcon, musicIcon, picturesIcon,
			directoryIcon, androidIcon;
	public GetImageIcon(Context context) {
	Resources res = context.getResources();
	documentsIcon = res.getDrawable(R.drawable.documents);
	apkIcon = res.getDrawable(R.drawable.apk);
	archiveIcon = res.getDrawable(R.drawable.archive);
	moviesIcon = res.getDrawable(R.drawable.movies);
	musicIcon = res.getDrawable(R.drawable.music);
	picturesIcon = res.getDrawable(R.drawable.pictures);
	directoryIcon = res.getDrawable(R.drawable.directory);
	androidIcon = res.getDrawable(R.drawable.android);
	
	}
	public Drawable getImage(String name){
		// The groups are tested in the order music, movies, apk, documents, pictures, archives,
		// and the first match wins. Matching is exact and case-sensitive: "a.MP3" and "a.mp3" are
		// music, but "a.Mp3", "a.PNG" and "a.mid" fall to the last branch. Only the ending is
		// checked, so "x.tar.gz" is an archive. name must not be null.
		Drawable logo = null;
	
		if (name.endsWith(".mp3") || name.endsWith(".MP3") || name.endsWith(".wma") || 
				name.endsWith(".wav") ||name.endsWith(".ogg") ||name.endsWith(".amr") || 
				name.endsWith(".midi")){ 
				logo = musicIcon;
				} 
		else if (name.endsWith(".mpeg") || name.endsWith(".3gp") || name.endsWith(".FLV") || 
				name.endsWith(".mp4") ||name.endsWith(".MP4") ||name.endsWith(".flv") || 
				name.endsWith(".wmv") ||name.endsWith(".avi") || name.endsWith(".AVI")||
				name.endsWith(".mkv")){ 
			logo = moviesIcon;
			} 

		else if (name.endsWith(".apk")){ 
			logo = apkIcon;
		} 
		else if (name.endsWith(".htm") || name.endsWith(".html") || name.endsWith(".php") || 
				name.endsWith(".txt") ||name.endsWith(".csv") ||name.endsWith(".xml") || 
				name.endsWith(".doc") ||name.endsWith(".docx")){
			logo = documentsIcon;
			} 
		else if (name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".jpg") || 
				name.endsWith(".jpeg") || name.endsWith(".bmp")) { 
			logo = picturesIcon;
			} 
		else if (name.endsWith(".jar") || name.endsWith(".zip") || name.endsWith(".rar") ||
				name.endsWith(".gz")) { 
			logo = archiveIcon;
			} 
        else{ 
        // Any name with no listed extension gets the android icon.
        logo = androidIcon;
        } 
	return logo;
}
}
