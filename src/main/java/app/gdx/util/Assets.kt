package app.gdx.util

import world.stone.StoneModel
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.ModelLoader
import com.badlogic.gdx.assets.loaders.TextureLoader

/** Returns the [Model] stored under [name] as a gallery object. */
fun AssetManager.loadGalleryObject(name: String): StoneModel =
    get(name, Model::class.java) as StoneModel

/** Returns a [ParticleEffect] previously loaded into the manager. */
fun AssetManager.getParticleEffect(name: String): ParticleEffect =
    get<ParticleEffect>(name)

/** Returns a [Texture] previously loaded into the manager. */
fun AssetManager.getTexture(name: String): Texture =
    get<Texture>(name)

/** Passes [name] with the [Texture] type to the manager's `load`. */
fun AssetManager.loadTexture(name: String) {
    // Texture::class.java decides which type is passed with name to load.
    load(name, Texture::class.java)
}

/** Passes [name] with the [TextureAtlas] type to the manager's `load`. */
fun AssetManager.loadTextureAtlas(name: String) {
    // TextureAtlas::class.java decides which type is passed with name to load.
    load(name, TextureAtlas::class.java)
}

/**
 * Convenience factory: [ModelLoader.ModelParameters] whose texture parameters use
 * [nearestTextureParameters].
 */
fun defaultTextureDescriptor(): ModelLoader.ModelParameters =
    textureDescriptor(nearestTextureParameters())

/** Convenience factory: [TextureLoader.TextureParameter] with both filters set to nearest. */
fun nearestTextureParameters(): TextureLoader.TextureParameter =
    TextureLoader.TextureParameter().apply {
        // Both fields get the same value, so nothing depends on which one is which.
        magFilter = Texture.TextureFilter.Nearest
        minFilter = Texture.TextureFilter.Nearest
    }

/** Convenience factory: [TextureLoader.TextureParameter] with the filters of [nearestTextureParameters] and repeat wrapping. */
fun repeatTextureParameters(): TextureLoader.TextureParameter =
    TextureLoader.TextureParameter().apply {
        // Each call builds a fresh TextureParameter; only its two filter values are taken over.
        magFilter = nearestTextureParameters().magFilter
        minFilter = nearestTextureParameters().minFilter
        // Both wrap fields are set to Repeat, matching how both filters are treated.
        wrapV = Texture.TextureWrap.Repeat
        wrapU = Texture.TextureWrap.Repeat
    }

/**
 * Each call returns a new ModelParameters holding the given parameters.
 */
fun textureDescriptor(textureParameter: TextureLoader.TextureParameter): ModelLoader.ModelParameters =
    ModelLoader.ModelParameters().apply {
        this.textureParameter = textureParameter
    }
