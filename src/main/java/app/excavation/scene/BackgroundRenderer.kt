/*
 * Draws one biome texture stretched over the whole screen. load queues the texture in an
 * AssetManager, loadTexture fetches it once loading has finished, and draw can run only after
 * that.
 */
package app.excavation.scene

import app.gdx.util.getTexture
import app.terrain.Biome
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager

class BackgroundRenderer : Disposable {

  private lateinit var assets: AssetManager
  private lateinit var file: String
  private lateinit var texture: Texture
  private lateinit var spriteBatch: SpriteBatch

  fun load(assets: AssetManager, biome: Biome) {
    this.assets = assets
    this.file = biome.texturePath
    // One sprite is enough, since draw emits a single full-screen quad.
    spriteBatch = SpriteBatch(1)
    assets.load(file, Texture::class.java)
  }

  fun draw() {
    spriteBatch.begin()
    spriteBatch.draw(texture, 0f, 0f, Gdx.graphics.getWidth().toFloat(),
        Gdx.graphics.getHeight().toFloat())
    spriteBatch.end()
  }

  /**
   * Only the batch is disposed; the texture stays with the AssetManager that loaded it.
   */
  override fun dispose() {
    if (::spriteBatch.isInitialized) {
      spriteBatch.dispose()
    }
  }

  fun loadTexture() {
    texture = assets.getTexture(file)
  }

}
