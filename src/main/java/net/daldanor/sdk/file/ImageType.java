package net.daldanor.sdk.file;

/**
 * Image formats ImageFormatDetector tells apart, each with its type text.
 */
public enum ImageType {
	JPEG("jpg"), PNG("png"), GIF("gif"), TIFF("tif"), BMP("bmp"), PICT("pic"), UNKNOWN("UNKNOWN");

	public final String type;

	ImageType(String type) {
		this.type = type;
	}
}
