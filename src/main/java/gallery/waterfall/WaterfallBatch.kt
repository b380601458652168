/*
 * A BillboardParticleBatch that puts each renderable on an UnboundedMesh sized for 8191 particles.
 * It reads the base class's private currentAttributes, indices and shader fields by reflection.
 * Each renderable draws triangles from offset 0, with a material built from the batch's blending
 * and depth attributes plus the current texture as diffuse.
 */
package gallery.waterfall

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.VertexAttributes
import com.badlogic.gdx.graphics.g3d.Material
import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.g3d.Shader
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute
import com.badlogic.gdx.graphics.g3d.particles.ParticleShader
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch

class WaterfallBatch(
    alignMode: ParticleShader.AlignMode,
    useGpu: Boolean,
    capacity: Int,
    blendingAttribute: BlendingAttribute?,
    depthTestAttribute: DepthTestAttribute?
) : BillboardParticleBatch(alignMode, useGpu, capacity, blendingAttribute, depthTestAttribute) {

    override fun allocRenderable(): Renderable {
        val renderable = Renderable()
        val meshPart = renderable.meshPart
        meshPart.primitiveType = GL20.GL_TRIANGLES
        meshPart.offset = 0
        renderable.material = Material(blendingAttribute, depthTestAttribute, TextureAttribute.createDiffuse(texture))
        // Room for 8191 particles: 4 vertices and 6 indices each
        renderable.meshPart.mesh = UnboundedMesh(
            false,
            32764,
            49146,
            currentAttributes
        )
        // 8191 × 4 = 32764 vertices and 8191 × 6 = 49146 indices. The highest vertex index, 32763,
        // still fits in the Short entries of the base class's index array.
        renderable.meshPart.mesh.setIndices(indices)
        renderable.shader = shader
        return renderable
    }

    // Private fields of BillboardParticleBatch, read by reflection
    private val currentAttributes: VertexAttributes
        get() {
            // The lookup is done on BillboardParticleBatch itself, because a private field is not
            // declared on this subclass. Each read repeats the lookup and returns the field's
            // current value.
            val field = BillboardParticleBatch::class.java.getDeclaredField("currentAttributes")
            field.isAccessible = true
            return field.get(this) as VertexAttributes
        }

    private val indices: ShortArray
        get() {
            val field = BillboardParticleBatch::class.java.getDeclaredField("indices")
            field.isAccessible = true
            return field.get(this) as ShortArray
        }

    // Still null while the base constructor allocates the first renderable to build the shader.
    private val shader: Shader?
        get() {
            val field = BillboardParticleBatch::class.java.getDeclaredField("shader")
            field.isAccessible = true
            // The cast is nullable, so the null described above is passed through instead of
            // throwing.
            return field.get(this) as Shader?
        }
}
