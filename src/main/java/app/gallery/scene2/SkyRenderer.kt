/*
 * Draws the sky texture as one decal placed in the scene, only while the camera's scroll bounds
 * reach high enough. loadAssets must run before create: it builds the batch and queues the texture
 * that create fetches, and draw needs both.
 */
package app.gallery.scene2

import com.studio.game.gallery.gdx.GalleryScreen
import app.gdx.util.getTexture
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy
import com.badlogic.gdx.graphics.g3d.decals.Decal
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch

class SkyRenderer(scene: GalleryScreen): SceneObject(scene) {
    private lateinit var decalBatch: DecalBatch
    private lateinit var decal: Decal

    override fun dispose2() {
        super.dispose2()
        decalBatch.dispose()
    }


    override fun create() {
        super.create()
        val entry = assets.getTexture("gallery/sky.png")


        decal = Decal.newDecal(TextureRegion(entry)).apply {
            // The decal is widened to at least the screen width, and its height keeps the texture
            // value.
            if (width < screen.screenWidth)
                width = screen.screenWidth.toFloat()
        }

        decal.setPosition(-700f, 1070f, -700f)

        decal.rotateY(45f)
        animate()



    }

    override fun loadAssets() {
        super.loadAssets()
        decalBatch = DecalBatch(1, CameraGroupStrategy(camera))

        assets.load("gallery/sky.png", Texture::class.java)
    }

    override fun draw() {
        super.draw()

        // The decal is drawn only while the bounds reach 993 or more. For example, bounds
        // 500..1000 draw it and 400..990 do not.
        if (cameraController.bounds.overlaps(993f, 10000f)) {
            decalBatch.add(decal)
            decalBatch.flush()
        }
    }
}
