// The gallery's fragment shader (app.shader.ShadowShaderProvider), paired with DefaultShader's default vertex
// shader and its varyings. A fragment takes its vertex colour, the material's diffuse colour and texture, is lit by
// the light that the vertex shader gathered, and loses the directional part of it where the shadow map holds
// something nearer to the light. Only the flags that the gallery's materials and environments set have branches.
#ifdef GL_ES
precision mediump float;
#endif

#ifdef colorFlag
varying vec4 v_color;
#endif

#ifdef diffuseColorFlag
uniform vec4 u_diffuseColor;
#endif

#ifdef diffuseTextureFlag
uniform sampler2D u_diffuseTexture;
varying vec2 v_diffuseUV;
#endif

#ifdef blendedFlag
varying float v_opacity;
#endif

#ifdef lightingFlag
varying vec3 v_lightDiffuse;
#if defined(shadowMapFlag) && defined(ambientCubemapFlag)
// With a shadow map the vertex shader keeps the ambient light (DefaultShader hands it in as the ambient cubemap)
// apart from the directional light.
#define ambientApartFlag
varying vec3 v_ambientLight;
#endif
#endif

#if defined(lightingFlag) && defined(shadowMapFlag)
uniform sampler2D u_shadowTexture;
uniform float u_shadowPCFOffset;
varying vec3 v_shadowMapUv;

// The depth shader writes the depth spread over the four channels, each holding the next 8 bits.
float storedDepth(vec2 uv) {
    return dot(texture2D(u_shadowTexture, uv), vec4(1.0, 1.0 / 255.0, 1.0 / 65025.0, 1.0 / 16581375.0));
}

// The share of the directional light that reaches this fragment: four taps around it soften the shadow's edge.
float litShare() {
    float d = u_shadowPCFOffset;
    float lit = step(v_shadowMapUv.z, storedDepth(v_shadowMapUv.xy + vec2(-d, -d)))
        + step(v_shadowMapUv.z, storedDepth(v_shadowMapUv.xy + vec2(d, -d)))
        + step(v_shadowMapUv.z, storedDepth(v_shadowMapUv.xy + vec2(-d, d)))
        + step(v_shadowMapUv.z, storedDepth(v_shadowMapUv.xy + vec2(d, d)));
    return lit * 0.25;
}
#endif

void main() {
    vec4 colour = vec4(1.0);
#ifdef colorFlag
    colour *= v_color;
#endif
#ifdef diffuseColorFlag
    colour *= u_diffuseColor;
#endif
#ifdef diffuseTextureFlag
    colour *= texture2D(u_diffuseTexture, v_diffuseUV);
#endif

#ifdef lightingFlag
    vec3 light = v_lightDiffuse;
#ifdef shadowMapFlag
    light *= litShare();
#endif
#ifdef ambientApartFlag
    light += v_ambientLight;
#endif
    colour.rgb *= light;
#endif

#ifdef blendedFlag
    colour.a *= v_opacity;
#else
    colour.a = 1.0;
#endif
    gl_FragColor = colour;
}
