#version 150

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    // Full colour at the quad's centre, nothing at its edge.
    float fade = clamp(1.0 - length(texCoord0 - 0.5) * 2.0, 0.0, 1.0);
    if (fade <= 0.0) discard;
    fragColor = vec4(vertexColor.rgb, vertexColor.a * fade);
}
