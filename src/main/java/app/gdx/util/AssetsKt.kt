package app.gdx.util

import world.stone.StoneModel
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect
import e.c.a.q.e_2
import e.c.a.q.g.g_2
import e.c.a.q.g.p

/** Returns the [Model] stored under [name] as a gallery object. */
fun e_2.loadGalleryObject(name: String): StoneModel =
    a(name, Model::class.java) as StoneModel

/** Returns a [ParticleEffect] previously loaded into the manager. */
fun e_2.getParticleEffect(name: String): ParticleEffect =
    a<ParticleEffect>(name)

/** Returns a [Texture] previously loaded into the manager. */
fun e_2.getTexture(name: String): Texture =
    a<Texture>(name)

/** Passes [name] with the [Texture] type to the manager's `b`. */
fun e_2.unloadTexture(name: String) {
    // Texture::class.java decides which type is passed with name to b.
    b(name, Texture::class.java)
}

/** Passes [name] with the [TextureAtlas] type to the manager's `b`. */
fun e_2.unloadTextureAtlas(name: String) {
    // TextureAtlas::class.java decides which type is passed with name to b.
    b(name, TextureAtlas::class.java)
}

/**
 * Convenience factory: [g_2.a] whose texture parameters use
 * [nearestTextureParameters].
 */
fun defaultTextureDescriptor(): g_2.a =
    textureDescriptor(nearestTextureParameters())

/** Convenience factory: [p.b] with both filters set to nearest. */
fun nearestTextureParameters(): p.b =
    p.b().apply {
        // Both fields get the same value, so nothing depends on which one is which.
        f = Texture.TextureFilter.Nearest
        e = Texture.TextureFilter.Nearest
    }

/** Convenience factory: [p.b] with the filters of [nearestTextureParameters] and repeat wrapping. */
fun repeatTextureParameters(): p.b =
    p.b().apply {
        // Each call builds a fresh p.b; only its two filter values are taken over.
        f = nearestTextureParameters().f
        e = nearestTextureParameters().e
        // Both wrap fields are set to Repeat, matching how both filters are treated.
        h = Texture.TextureWrap.Repeat
        g = Texture.TextureWrap.Repeat
    }

/**
 * Each call returns a new g_2.a holding the given parameters.
 */
fun textureDescriptor(textureParameter: p.b): g_2.a =
    g_2.a().apply {
        this.textureParameter = textureParameter
    }
