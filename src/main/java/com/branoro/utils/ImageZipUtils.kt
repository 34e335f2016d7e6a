package com.branoro.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Shrinks bitmaps (share thumbnails) until their JPEG is within a size.
 */
class ImageZipUtils {
    companion object {
        /** Copy of the bitmap scaled down until its JPEG (quality 85) is at most maxKb kilobytes. */
        fun bitmapZoom(bitmap: Bitmap, maxKb: Int): Bitmap {
            var result = bitmap
            var size = jpegSize(result)
            while (size > maxKb * 1024 && result.width > 1 && result.height > 1) {
                val scale = Math.max(0.5, Math.sqrt(maxKb * 1024.0 / size) * 0.9)
                result = Bitmap.createScaledBitmap(result, Math.max(1, (result.width * scale).toInt()),
                        Math.max(1, (result.height * scale).toInt()), true)
                size = jpegSize(result)
            }
            return result
        }

        /** Mini-program thumbnail: at most 128 KB. */
        fun imageZoom(bitmap: Bitmap): Bitmap = bitmapZoom(bitmap, 128)

        private fun jpegSize(bitmap: Bitmap): Int {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
            return out.size()
        }
    }
}
