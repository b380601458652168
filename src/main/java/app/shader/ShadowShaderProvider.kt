/*
 * Builds shaders that pair the libGDX default vertex shader with a fragment shader read from
 * internal assets; BaseShaderProvider looks up existing shaders before calling createShader.
 */
package app.shader

import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.g3d.Shader
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader
import com.badlogic.gdx.graphics.g3d.utils.BaseShaderProvider
import com.badlogic.gdx.Gdx

class ShadowShaderProvider : BaseShaderProvider() {

    override fun createShader(renderable: Renderable?): Shader {
        val vert = DefaultShader.getDefaultVertexShader()
        val frag = Gdx.files.internal("shaders/shadow.fragment.glsl").readString()
        return DefaultShader(renderable, DefaultShader.Config(vert, frag))
    }
}
