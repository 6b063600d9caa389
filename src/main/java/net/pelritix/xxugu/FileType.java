package net.pelritix.xxugu;

/**
 * Names the kind of a file by its extension, with the extension groups that GetImageIcon gives
 * its icons. Every other name is "android", GetImageIcon's default icon.
 */
public class FileType {

	public String getType(String name) {
		if (name.endsWith(".mp3") || name.endsWith(".MP3") || name.endsWith(".wma") ||
				name.endsWith(".wav") || name.endsWith(".ogg") || name.endsWith(".amr") ||
				name.endsWith(".midi"))
			return "mp3";
		else if (name.endsWith(".mpeg") || name.endsWith(".3gp") || name.endsWith(".FLV") ||
				name.endsWith(".mp4") || name.endsWith(".MP4") || name.endsWith(".flv") ||
				name.endsWith(".wmv") || name.endsWith(".avi") || name.endsWith(".AVI") ||
				name.endsWith(".mkv"))
			return "video";
		else if (name.endsWith(".apk"))
			return "apk";
		else if (name.endsWith(".htm") || name.endsWith(".html") || name.endsWith(".php") ||
				name.endsWith(".txt") || name.endsWith(".csv") || name.endsWith(".xml") ||
				name.endsWith(".doc") || name.endsWith(".docx"))
			return "text";
		else if (name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".jpg") ||
				name.endsWith(".jpeg") || name.endsWith(".bmp"))
			return "image";
		else if (name.endsWith(".jar") || name.endsWith(".zip") || name.endsWith(".rar") ||
				name.endsWith(".gz"))
			return "zip";
		return "android";
	}
}
