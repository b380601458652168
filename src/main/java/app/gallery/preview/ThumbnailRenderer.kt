/*
 * Draws a model over a background image into an offscreen framebuffer and returns the result as an
 * Android Bitmap. renderThumbnail loads the background, sizes the framebuffer from its width and
 * clears it. It then draws the background, renders the model with a fixed orthographic camera and
 * reads the pixels back. Both batches are created on first use and kept until dispose. Every call
 * needs the GL context.
 */
package app.gallery.preview

import android.graphics.Bitmap
import app.gdx.util.scale
import app.gdx.util.use
import app.model.animation.getBuckets
import app.scene.lighting.LightingScene
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.utils.ScreenUtils
import java.nio.ByteBuffer

class ThumbnailRenderer : Disposable{

    /**
     * Its projection is set only when it is created, from the first thumbnail's size.
     */
    private lateinit var spriteBatch: SpriteBatch
    private lateinit var modelBatch: ModelBatch


    fun renderThumbnail(
        model: Model,
        bounds: BoundingBox,
        scene: LightingScene
    ): Bitmap {
        val texture = loadBackgroundTexture()
        val width = texture.width
        // For example, a 512-pixel-wide texture gives a height of 592.
        val height = (texture.width * 1.1578947f).toInt()

        return FrameBuffer(Pixmap.Format.RGBA8888, width, height, false).use { fb ->
            Gdx.gl.glViewport(0, 0, width, height)
            fb.begin()
            // The clear is fully transparent, so pixels covered by neither the background nor the
            // model keep alpha 0.
            Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
            drawBackground(texture, width, height)
            renderModel(model, width, height, bounds, scene)
            // The read must happen before fb.end(), while the framebuffer is still bound.
            val snapshot = captureFrame(width, height)
            fb.end()

            snapshot
        }.also { texture.dispose() }
    }

    private fun drawBackground(texture: Texture, width: Int, height: Int){
        if (!::spriteBatch.isInitialized){
            spriteBatch = SpriteBatch(1)
            spriteBatch.setProjectionMatrix(
                Matrix4().apply { setToOrtho2D(0f, 0f, width.toFloat(), height.toFloat()) }
            )
        }

        spriteBatch.begin()
        // v runs from blockScale down to 0, so only that top part of the texture is sampled and it
        // is drawn flipped vertically. It is stretched to the full width and drawn texture.height
        // * blockScale pixels tall from the bottom.
        spriteBatch.draw(
            texture, 0f, 0f,
            width.toFloat(), texture.height * blockScale,
            0f, blockScale,
            1f, 0f
        )
        spriteBatch.end()
    }


    private fun renderModel(
        model: Model,
        width: Int, height: Int,
        bounds: BoundingBox,
        scene: LightingScene
    ){
        if (!::modelBatch.isInitialized) modelBatch = ModelBatch()

        // The view is 100 units wide, with the height following the framebuffer's aspect. For
        // 512x592 that is about 115.6 units.
        val camera = OrthographicCamera(
            100f,
            height / width.toFloat() * 100f
        ).apply {
            position.set(80f, 65f, 80f)
            lookAt(0f, 0f, 0f)
            near = 1f
            far = 300f
            update()
        }
        val instance = ModelInstance(model).also { fitModelToBounds(it, bounds) }

        modelBatch.begin(camera)
        modelBatch.render(instance, scene.environmentShadowFree)
        modelBatch.end()
    }


    private fun fitModelToBounds(instance: ModelInstance, bounds: BoundingBox){
        // Move the model down and scale it so its largest side fits the frame
        val center = Vector3(0f, -26f, 0f)
        // 56 applies when height is the smallest side, and 66 otherwise. Bounds of 10x20x10 give
        // 66 and a scale of min(6.6, 3.3, 6.6) = 3.3.
        val maxFit = if (bounds.width >= bounds.height && bounds.depth >= bounds.height) 56f else 66f
        val scale = minOf(maxFit / bounds.width, maxFit / bounds.height, maxFit / bounds.depth)
        // Translation is set first and scale is applied after it, so the offset stays unscaled and
        // scaling is about the model's origin.
        instance.transform.setToTranslation(center)
        instance.transform.scale(scale)
    }


    private fun captureFrame(width: Int, height: Int): Bitmap {
        // flipY reverses GL's bottom-up row order to match the Bitmap's top-down layout.
        val pixels = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setPremultiplied(false)
            copyPixelsFromBuffer(ByteBuffer.wrap(pixels))
            setPremultiplied(true)
        }
    }


    override fun dispose() {
        // Only batches that were actually created are disposed.
        if (::spriteBatch.isInitialized) spriteBatch.dispose()
        if (::modelBatch.isInitialized) modelBatch.dispose()
    }


    private fun loadBackgroundTexture(): Texture {
        // Chooses the variant of the texture file that matches the buckets from getBuckets.
        val size = ResolutionFileResolver(
            InternalFileHandleResolver(),
            *getBuckets()
        )
        return Texture(
            size.resolve("gdx_textures/cube.png"),
            Pixmap.Format.RGBA8888,
            false
        ).apply {
            setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge)
        }
    }

    private companion object{
        const val blockScale = 0.50164115f
    }

}
