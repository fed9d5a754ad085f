/*
 * Builds a UV sphere mesh once in the constructor and compiles its shader program. draw then
 * combines the view, rotation and projection matrices, binds the video's external texture and
 * draws the sphere as indexed triangles. The vertex shader places each vertex with the combined
 * matrix and maps its texture coordinate through the SurfaceTexture transform; the fragment shader
 * samples the external texture. release deletes the program, and the constructor, draw and release
 * all need the GL context current.
 */
package com.dortevel.master.video360.gl;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws an equirectangular video frame on the inside of a sphere around the camera. Needs a
 * current GL context on the calling thread.
 */
public class SphereRenderer {
    /**
     * 32 stacks by 64 slices give 33 × 65 = 2145 vertices and 32 × 64 × 6 = 12288 indices. The
     * vertex count must stay within short range, because indices are stored as shorts.
     */
    private static final int STACKS = 32;
    private static final int SLICES = 64;
    private static final float RADIUS = 500f;

    private static final String VERTEX_SHADER =
            "uniform mat4 uMvpMatrix;\n" +
            "uniform mat4 uStMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMvpMatrix * aPosition;\n" +
            "  vTexCoord = (uStMatrix * aTexCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    private final FloatBuffer vertices;
    private final FloatBuffer texCoords;
    private final ShortBuffer indices;
    private final int indexCount;
    private int program;
    private final int positionHandle;
    private final int texCoordHandle;
    private final int mvpHandle;
    private final int stHandle;
    private final float[] mvpMatrix = new float[16];
    private final float[] tempMatrix = new float[16];

    public SphereRenderer(Context context) {
        float[] position = new float[(STACKS + 1) * (SLICES + 1) * 3];
        float[] texture = new float[(STACKS + 1) * (SLICES + 1) * 4];
        int p = 0;
        int t = 0;
        for (int stack = 0; stack <= STACKS; stack++) {
            // theta runs from 0 at the top pole to π at the bottom, and phi once around from 0 to
            // 2π. The seam column at slice 64 repeats slice 0's position with texture s = 1, so
            // the image wraps without a gap.
            double theta = Math.PI * stack / STACKS;
            for (int slice = 0; slice <= SLICES; slice++) {
                double phi = 2 * Math.PI * slice / SLICES;
                position[p++] = (float) (RADIUS * Math.sin(theta) * Math.cos(phi));
                position[p++] = (float) (RADIUS * Math.cos(theta));
                position[p++] = (float) (RADIUS * Math.sin(theta) * Math.sin(phi));
                texture[t++] = (float) slice / SLICES;
                // t is flipped so the top pole (stack 0) gets t = 1 and the bottom gets t = 0; for
                // example, stack 8 of 32 gets t = 0.75.
                texture[t++] = 1f - (float) stack / STACKS;
                // The 0 and 1 pad each coordinate to a vec4 so that uStMatrix, a 4×4
                // SurfaceTexture transform, can apply its translation.
                texture[t++] = 0f;
                texture[t++] = 1f;
            }
        }
        short[] index = new short[STACKS * SLICES * 6];
        int i = 0;
        for (int stack = 0; stack < STACKS; stack++) {
            for (int slice = 0; slice < SLICES; slice++) {
                // Each quad between two stacks gives two triangles. With 65 vertices per row, quad
                // (0,0) uses vertices 0, 65, 1 and 65, 66, 1.
                short first = (short) (stack * (SLICES + 1) + slice);
                short second = (short) (first + SLICES + 1);
                index[i++] = first;
                index[i++] = second;
                index[i++] = (short) (first + 1);
                index[i++] = second;
                index[i++] = (short) (second + 1);
                index[i++] = (short) (first + 1);
            }
        }
        indexCount = index.length;
        vertices = floatBuffer(position);
        texCoords = floatBuffer(texture);
        // Direct buffers in native byte order are what glVertexAttribPointer and glDrawElements
        // read from client memory.
        indices = ByteBuffer.allocateDirect(index.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indices.put(index).position(0);

        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        mvpHandle = GLES20.glGetUniformLocation(program, "uMvpMatrix");
        stHandle = GLES20.glGetUniformLocation(program, "uStMatrix");
        GlUtil.checkGlError("SphereRenderer");
    }

    private static FloatBuffer floatBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    /**
     * textureId is the external texture the video is decoded into, stMatrix its SurfaceTexture
     * transform; rotationMatrix turns the sphere, and view and projection place the camera.
     */
    public void draw(int textureId, float[] stMatrix, float[] rotationMatrix, float[] viewMatrix, float[] projectionMatrix) {
        // Rotation is applied first, then view, then projection: mvp = projection × view ×
        // rotation.
        Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, rotationMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, tempMatrix, 0);

        // Colour and depth are cleared each frame, so nothing of the previous frame remains.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(stHandle, 1, false, stMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        // Four components per texture coordinate match the vec4 aTexCoord and the padded array.
        GLES20.glVertexAttribPointer(texCoordHandle, 4, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indices);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GlUtil.checkGlError("draw");
    }

    public void release() {
        // Guarded by program != 0, so a second release does nothing.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
