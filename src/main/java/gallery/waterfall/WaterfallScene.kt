/*
 * Places nine waterfall particle effects in the gallery scene through the SceneObject hooks.
 * loadAssets queues the six .pfx files against the particle batches. create gives each waterfall
 * its own tinted, translated and initialized copy. animate hands each effect whose box is in the
 * camera frustum to particles every frame. An effect is started and pre-run only the first time it
 * is seen, and dispose2 releases the copies.
 */
package gallery.waterfall

import com.studio.game.gallery.gdx.GalleryScreen
import app.gallery.scene2.SceneObject
import app.gdx.util.getParticleEffect
import app.gdx.util.isInFrustum
import app.gdx.util.setParticleColor
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox

class WaterfallScene(screen: GalleryScreen): SceneObject(screen) {
	/**
	 * Each box is local to its position. For the first entry, min becomes (-27.3, 1004.5, -4.5)
	 * and max becomes (-19.3, 1019.5, 15.5) after Waterfall's init.
	 */
	private val waterfalls = listOf(
		Waterfall("gallery/particles/waterfall_top.pfx",
			Vector3(-27.3F, 1019.5F, -4.5F),
			BoundingBox(Vector3(0F, -15F, 0F), Vector3(8F, 0F, 20F))
		),
		Waterfall("gallery/particles/waterfall_top.pfx",
			Vector3(-29.5F, 1387.5F, 0.5F),
			BoundingBox(Vector3(0F, -28F, 0F), Vector3(8F, 0F, 20F))
		),
		Waterfall("gallery/particles/waterfall_top_rotated.pfx",
			Vector3(-31F, 1514F, -16F),
			BoundingBox(Vector3(0F, -28F, 0F), Vector3(20F, 0F, 8F))
		),

		Waterfall("gallery/particles/waterfall_bottom.pfx",
			Vector3(-26.4F, 1020F, -20F),
			BoundingBox(Vector3(0F, 0F, 0F), Vector3(7F, 1.5F, 10F))
		),
		Waterfall("gallery/particles/waterfall_bottom_rotated.pfx",
			Vector3(-40F, 1113F, -3.4F),
			BoundingBox(Vector3(0F, 0F, 0F), Vector3(10F, 1.5F, 7F))
		),
		Waterfall("gallery/particles/waterfall_bottom.pfx",
			Vector3(-29.5F, 1267F, -0.5F),
			BoundingBox(Vector3(0F, 0F, 0F), Vector3(7F, 1.5F, 10F))
		),
		Waterfall("gallery/particles/waterfall_bottom_rotated.pfx",
			Vector3(-32F, 1388F, -17.2F),
			BoundingBox(Vector3(0F, 0F, 0F), Vector3(10F, 1.5F, 7F))
		),
		Waterfall("gallery/particles/waterfall_small.pfx",
			Vector3(-45F, 1514F, 4F),
			BoundingBox(Vector3(0F, 0F, 0F), Vector3(7F, 1.5F, 3.5F))
		),
		Waterfall("gallery/particles/waterfall_small_rotated.pfx",
			Vector3(-24F, 1772F, 6F),
			BoundingBox(Vector3(-7F, 0F, 0F), Vector3(0F, 1.5F, 3.5F))
		)
	)

	override fun dispose2() {
		// Only the copies made in create are disposed here.
		super.dispose2()
		waterfalls.forEach {
			it.effect?.dispose()
		}
	}

	override fun create() {
		super.create()
		waterfalls.forEach {
			// Several entries share one file, so copy() gives each waterfall its own effect before
			// translate moves it.
			it.effect = assets.getParticleEffect(it.file).copy()
			it.effect!!.setParticleColor(Color(0.729f, 1F, 1F, 1F))
			it.effect!!.translate(it.position)
			it.effect!!.init()
		}
	}

	override fun loadAssets() {
		super.loadAssets()
		// Every loaded effect is bound to particles.batches through this parameter.
		val param = ParticleEffectLoader.ParticleEffectLoadParameter(particles.batches)
		assets.load<ParticleEffect>("gallery/particles/waterfall_top.pfx", ParticleEffect::class.java, param)
		assets.load<ParticleEffect>("gallery/particles/waterfall_top_rotated.pfx", ParticleEffect::class.java, param)

		assets.load<ParticleEffect>("gallery/particles/waterfall_bottom.pfx", ParticleEffect::class.java, param)
		assets.load<ParticleEffect>("gallery/particles/waterfall_bottom_rotated.pfx", ParticleEffect::class.java, param)

		assets.load<ParticleEffect>("gallery/particles/waterfall_small.pfx", ParticleEffect::class.java, param)
		assets.load<ParticleEffect>("gallery/particles/waterfall_small_rotated.pfx", ParticleEffect::class.java, param)
	}

	override fun animate() {
		super.animate()
		// The waterfalls lie between these heights
		if (cameraController.bounds.overlaps(992F, 1797F)) {
			// The height range above encloses every world box, from 1004.5 (first top fall) to
			// 1773.5 (last small fall). A waterfall moved outside it would never be added.
			waterfalls.forEach {
				if (isInFrustum(it.bounds, camera)) {
					if (!it.started) {
						it.started = true
						it.effect?.start()
						// 100 updates of 1/60 s put the effect about 1.67 s into its run before it
						// is first drawn.
						for (i in 0 until 100) {
							it.effect?.update(0.016666668f)
						}
					}
					// started stays true once set, so the pre-run happens only on first sight,
					// while the effect is added on every frame it is visible.
					particles.add(it.effect)
				}
			}
		}
	}
}
