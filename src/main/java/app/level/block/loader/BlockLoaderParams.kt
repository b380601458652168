/*
 * Sets up default texture parameters for loading a StoneCatalog: nearest filtering for both
 * minification and magnification, and repeat wrapping on both axes.
 */
package app.level.block.loader

import world.stone.StoneCatalog
import com.badlogic.gdx.assets.AssetLoaderParameters
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.graphics.Texture

open class BlockLoaderParams : AssetLoaderParameters<StoneCatalog>() {
    val params = TextureLoader.TextureParameter()

    init {
        params.magFilter = Texture.TextureFilter.Nearest
        params.minFilter = params.magFilter
        params.wrapV = Texture.TextureWrap.Repeat
        params.wrapU = params.wrapV
    }
}
