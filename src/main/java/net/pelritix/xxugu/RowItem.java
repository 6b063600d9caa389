package net.pelritix.xxugu;

import android.graphics.drawable.Drawable;

/**
 * One result row: icon, name, path and size. The simple view leaves path and size empty.
 */
public class RowItem {
	private Drawable image;
	private String title;
	private String desc;
	private String size;

	public RowItem(Drawable image, String title, String desc, String size) {
		this.image = image;
		this.title = title;
		this.desc = desc;
		this.size = size;
	}

	public Drawable getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getSize() {
		return size;
	}
}
