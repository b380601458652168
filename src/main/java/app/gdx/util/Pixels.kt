package app.gdx.util

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.utils.BufferUtils
import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * Reads the RGBA pixels of the given rectangle from GL and returns them in a [ByteBuffer].
 *
 * When an existing buffer is provided it is cleared and reused; otherwise a buffer
 * of w x h x 4 bytes is allocated and returned.
 */
fun ByteBuffer?.readPixels(x: Int, y: Int, w: Int, h: Int): ByteBuffer {
    val buffer = if (this != null) {
        (this as Buffer).clear()
        this
    } else {
        // For example, 100 x 50 pixels needs 20000 bytes.
        BufferUtils.newByteBuffer(w * h * 4)
    }
    Gdx.gl.apply {
        // Alignment 1 packs rows tightly, so each row is exactly w * 4 bytes, as the copy below
        // assumes.
        glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1)
        glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, buffer)
    }
    return buffer
}

/**
 * Copies RGBA pixel rows of width [w] from this buffer into [bytes].
 *
 * When [flipY] is true (the default), the [h] rows are copied in reverse order, so the
 * last row of the buffer comes first in [bytes].
 *
 * When [flipY] is false, the buffer is copied as is from its start.
 */
fun ByteBuffer.copyRowsFlipped(bytes: ByteArray, w: Int, h: Int, flipY: Boolean = true) {
    // bytes.size sets how much is read; get throws if the buffer holds fewer bytes.
    if (!flipY) {
        (this as Buffer).clear()
        get(bytes)
        return
    }
    val rowSize = w * 4 // each pixel = 4 bytes (RGBA)
    // glReadPixels starts at the bottom row; for example, with h = 3, buffer rows 2, 1, 0 fill
    // rows 0, 1, 2 of bytes.
    for (row in 0 until h) {
        (this as Buffer).position((h - row - 1) * rowSize)
        get(bytes, row * rowSize, rowSize)
    }
}
