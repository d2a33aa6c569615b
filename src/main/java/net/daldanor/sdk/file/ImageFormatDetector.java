package net.daldanor.sdk.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 画像ファイルの先頭8バイトと末尾8バイトのシグネチャから画像形式を判定するクラス。<br>
 */
public final class ImageFormatDetector {

    private static String EXT_JPG  = "jpg";
    private static String EXT_BMP  = "bmp";
    private static String EXT_GIF  = "gif";
    private static String EXT_PNG  = "png";
    private static String EXT_TIF  = "tif";
    private static String EXT_PIC  = "pic";
    private static String UNKNOWN_NAME = "UNKNOWN";

    // Prepared for general image file signature.
    private static final long JPEG_SOI_MASK  = 0xffd8000000000000L;
    /**
     * Signatures sit in the high bytes of a big-endian long, as bytesToLong builds it. (value & C)
     * == C checks only the bits set in C. For PNG that covers all 8 bytes, and for BMP only the
     * first two.
     */
    private static final long PNG_SIGNATURE  = 0x89504e470d0a1a0aL;
    private static final long GIF_SIGNATURE  = 0x4749460000000000L;
    private static final long TIFF_LE_SIGNATURE = 0x4949000000000000L;
    private static final long TIFF_BE_SIGNATURE = 0x4d4d000000000000L;
    private static final long BMP_SIGNATURE = 0x424d000000000000L;
    private static final long PICT_SIGNATURE = 0x5049430000000000L;
    // Prepared for extra checking.
    private static final long JPEG_EOI       = 0xffd9L;
    private static final long PNG_END        = 0x49454e44ae426082L;
    private static final long GIF_TERMINATOR = 0x3bL;

    /**
     * Convert byte array to long.
     * @param ba byte array to convert.
     * @return calculated long value.
     */
    private static long bytesToLong(byte[] ba) {
        // ba[0] needs no 0xff mask because its sign-extended bits shift out past bit 63. ba needs
        // at least 8 elements.
        return ((long)ba[0] << 56) |
                (((long)ba[1] & 0xffL) << 48) |
                (((long)ba[2] & 0xffL) << 40) |
                (((long)ba[3] & 0xffL) << 32) |
                (((long)ba[4] & 0xffL) << 24) |
                (((long)ba[5] & 0xffL) << 16) |
                (((long)ba[6] & 0xffL) << 8)  |
                (((long)ba[7] & 0xffL));
    }

    /**
     *
     * @param f 判定するファイル
     */
    private static ImageType detectImageType(File f) throws IOException {
        // FileInputStream does not support mark, so the mark in the stream overload does nothing
        // for this path.
        FileInputStream is = new FileInputStream(f);
        try {
            return detectImageType(is);
        } finally {
            is.close();
        }
    }

    /**
     * Detects PNG, GIF, JPEG, BMP, TIFF and PICT
     * from the first and last 8 bytes of the stream.
     *
     * TIFF has a little-endian and a big-endian signature,
     * therefore both signatures are checked.
     *
     * @param is
     */
    public static ImageType detectImageType(InputStream is) throws IOException {

        //bytes to get
        int mark_bytes = 8;

        // Read first 8 bytes.
        is.mark(mark_bytes);
        byte[] head_sig = new byte[mark_bytes]; //前方8バイトの入れ物。
        byte[]  tail_sig = new byte[mark_bytes];//後方8バイトの入れ物。
        // A short read leaves the remaining positions 0.
        is.read(head_sig, 0, mark_bytes);

        // Read to the end to keep the last 8 bytes. available() counts only what can be read
        // without blocking, which for a network stream is not the remaining length. For 100 bytes,
        // bytes 92–99 are kept. With fewer than 16 bytes the tail holds the bytes after the head
        // and the rest stays 0.
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = is.read(buffer)) != -1) {
            rest.write(buffer, 0, count);
        }
        byte[] restBytes = rest.toByteArray();
        int tailLength = Math.min(mark_bytes, restBytes.length);
        System.arraycopy(restBytes, restBytes.length - tailLength, tail_sig, 0, tailLength);

        long head_signature = bytesToLong(head_sig);
        // The first matching head decides, in the order JPEG, PNG, GIF, TIFF, BMP, PICT. A JPEG or
        // PNG head with a non-matching tail reaches the final UNKNOWN and is never tested against
        // later formats.
        long tail_signature = bytesToLong(tail_sig);

        // Check signature of general image file.
        if ((head_signature & JPEG_SOI_MASK) == JPEG_SOI_MASK) {
            // In case of JPEG
            if ((bytesJpegTail(tail_sig) & JPEG_EOI) == JPEG_EOI) {
                return ImageType.JPEG;
            }

        } else if ((head_signature & PNG_SIGNATURE) == PNG_SIGNATURE) {
            // In case of PNG
            if ((tail_signature & PNG_END) == PNG_END) {
                return ImageType.PNG;
            }

        } else if ((head_signature & GIF_SIGNATURE) == GIF_SIGNATURE) {
            // In case of GIF
            if ((bytesGifTail(tail_sig) & GIF_TERMINATOR) == GIF_TERMINATOR) {
                return ImageType.GIF;
            } else {
                //not detected
                return ImageType.UNKNOWN;
            }

        } else if (((head_signature & TIFF_LE_SIGNATURE) == TIFF_LE_SIGNATURE) ||
            ((head_signature & TIFF_BE_SIGNATURE) == TIFF_BE_SIGNATURE)) {
            return ImageType.TIFF;

        } else if ((head_signature & BMP_SIGNATURE) == BMP_SIGNATURE) {
        //the signature is easy to be conflicted
            return ImageType.BMP;

        } else if ((head_signature & PICT_SIGNATURE) == PICT_SIGNATURE) {
            return ImageType.PICT;

        }else {
            return ImageType.UNKNOWN;

        }



        return ImageType.UNKNOWN;
    }

    /**
     * Same decision chain as detectImageType, applied to arrays already read. Both arrays need at
     * least 8 bytes.
     */
    private static ImageType detectExtension(byte[] head_sig, byte[]  tail_sig) {

        long head_signature = bytesToLong(head_sig);
        long tail_signature = bytesToLong(tail_sig);

        // Check signature of general image file.
        if ((head_signature & JPEG_SOI_MASK) == JPEG_SOI_MASK) {
            // In case of JPEG
            if ((bytesJpegTail(tail_sig) & JPEG_EOI) == JPEG_EOI) {
                return ImageType.JPEG;
            }

        } else if ((head_signature & PNG_SIGNATURE) == PNG_SIGNATURE) {
            // In case of PNG
            if ((tail_signature & PNG_END) == PNG_END) {
                return ImageType.PNG;
            }

        } else if ((head_signature & GIF_SIGNATURE) == GIF_SIGNATURE) {
            // In case of GIF
            if ((bytesGifTail(tail_sig) & GIF_TERMINATOR) == GIF_TERMINATOR) {
                return ImageType.GIF;
            } else {
                //not detected
                return ImageType.UNKNOWN;
            }

        } else if (((head_signature & TIFF_LE_SIGNATURE) == TIFF_LE_SIGNATURE) ||
            ((head_signature & TIFF_BE_SIGNATURE) == TIFF_BE_SIGNATURE)) {
            return ImageType.TIFF;

        } else if ((head_signature & BMP_SIGNATURE) == BMP_SIGNATURE) {
        //the signature is easy to be conflicted
            return ImageType.BMP;

        } else if ((head_signature & PICT_SIGNATURE) == PICT_SIGNATURE) {
            return ImageType.PICT;

        }

        return ImageType.UNKNOWN;
    }

    /**
     * Combine the last 4 bytes with a fixed mask for the JPEG_EOI check.
     *
     * @param ba byte array to convert
     * @return calculated value.
     */
    private static long bytesJpegTail(byte[] ba) {
        return 0xffff00000000L |
            (((long)ba[4] & 0xffL) << 24) |
            (((long)ba[5] & 0xffL) << 16) |
            (((long)ba[6] & 0xffL) << 8)  |
            ((long)ba[7] & 0xffL);
    }

    /**
     * Combine the last 2 bytes with a fixed mask for the GIF_TERMINATOR check.
     *
     * @param ba byte array to convert
     * @return calculated value.
     */
    private static long bytesGifTail(byte[] ba) {
        return 0xffffffff0000L |
            (((long)ba[6] & 0xffL) << 8)  |
            ((long)ba[7] & 0xffL);
    }
}
