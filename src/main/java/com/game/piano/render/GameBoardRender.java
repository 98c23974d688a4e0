/*
 * OpenGL ES 2.0 renderer that draws a grid of Block objects every frame as filled rectangles with
 * black separator lines. The constructor reads the shader source text from assets.
 * onSurfaceCreated compiles and links it on the GL thread and stores the two attribute locations
 * that onDrawFrame feeds. The block array is held by reference, so changes made to its blocks
 * elsewhere appear on the next frame. Each frame ends by calling the callback with this class's
 * tag.
 */
package com.game.piano.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.TextView;

import com.game.piano.bean.Block;
import com.game.piano.tool.FileTool;
import com.game.piano.tool.MyCallBack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameBoardRender implements GLSurfaceView.Renderer {
    private static final String TAG = "GameBoardRender";
    /**
     * Rows of blocks, drawn in order; a null array passed in becomes an empty one, so the drawing
     * loops simply do nothing.
     */
    public Block[][] blockArray;
    private String vertexShaderCode;
    private String fragmentShaderCode;
    private int program;
    private int vertexPosition;
    private int vertexColor;
    private MyCallBack callBack;
    private TextView tapstart;

    /**
     * Shader sources are read once here; compiling waits for onSurfaceCreated, when a GL context
     * exists.
     */
    public GameBoardRender(Block[][] blockArray, MyCallBack callBack) {
        if (blockArray == null) {
            this.blockArray = new Block[0][0];
        } else {
            this.blockArray = blockArray;
        }
        this.callBack = callBack;
        vertexShaderCode = FileTool.getStringFromAssets("VertexShader.glsl");
        fragmentShaderCode = FileTool.getStringFromAssets("FragmentShader.glsl");
    }

    /**
     * 编译着色器
     */
    public static int loadShader(int type, String shaderCode) {
        // Must run on the GL thread with a current context, as it does from onSurfaceCreated.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        //编译着色器
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        //建立OpenGL程序
        program = GLES20.glCreateProgram();
        //将编译的着色器添加到程序
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        //链接OpenGL程序
        GLES20.glLinkProgram(program);
        //获取属性所在位置
        vertexPosition = GLES20.glGetAttribLocation(program, "vertex_position");
        vertexColor = GLES20.glGetAttribLocation(program, "vertex_color");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * 为顶点数组创建缓冲器
     */
    public static FloatBuffer initShapes(float[] array) {
        // Uses a direct buffer of 4 bytes per float in native byte order so GL can read it. For
        // example, a block's 12 vertex floats take 48 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer result = bb.asFloatBuffer();
        result.put(array);
        // put leaves the position at the end, so it is rewound to let GL read from the first
        // element.
        result.position(0);
        return result;
    }

    int fps = 0;
    long lastPrintFpsTime = 0;

    @Override
    public void onDrawFrame(GL10 gl) {
        //FPS
        long time = System.currentTimeMillis();
        // About once a second, logs how many frames were drawn since the last log, then restarts
        // the count.
        if (time - lastPrintFpsTime >= 1000) {
            Log.i(TAG, "FPS:" + fps);
            lastPrintFpsTime = time;
            fps = 0;
        }
        fps++;

        //清除
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        //使用程序
        GLES20.glUseProgram(program);
        //绘制方块
        for (int i = 0; i < blockArray.length; i++) {
            for (int j = 0; j < blockArray[i].length; j++) {
                // New arrays and direct buffers are built for every block on every frame, so edits
                // to block fields show on the next draw.
                float[] pointArray = blockArray[i][j].getPointArray();
                float[] colorArray = blockArray[i][j].getColorArray();

                FloatBuffer vertexBuffer = GameBoardRender.initShapes(pointArray);
                FloatBuffer colorBuffer = GameBoardRender.initShapes(colorArray);
                // 每个顶点3个坐标、4个颜色分量，数据紧密排列
                GLES20.glVertexAttribPointer(vertexPosition, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
                GLES20.glEnableVertexAttribArray(vertexPosition);

                GLES20.glVertexAttribPointer(vertexColor, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
                GLES20.glEnableVertexAttribArray(vertexColor);

                // The four strip vertices form the two triangles of the rectangle.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
        }
        //绘制分割线
        //右边线(每行最后一个方块除外)
        for (int i = 0; i < blockArray.length; i++) {
            for (int j = 0; j < blockArray[i].length - 1; j++) {
                FloatBuffer vertexBuffer = GameBoardRender.initShapes(blockArray[i][j].getRightLine());
                // Opaque black, given as RGBA once for each end of the line.
                FloatBuffer colorBuffer = GameBoardRender.initShapes(new float[]{0, 0, 0, 1, 0, 0, 0, 1});
                GLES20.glVertexAttribPointer(vertexPosition, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
                GLES20.glEnableVertexAttribArray(vertexPosition);

                GLES20.glVertexAttribPointer(vertexColor, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
                GLES20.glEnableVertexAttribArray(vertexColor);

                GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
            }
        }
        //所有的底边线
        for (int i = 0; i < blockArray.length; i++) {
            for (int j = 0; j < blockArray[i].length; j++) {
                FloatBuffer vertexBuffer = GameBoardRender.initShapes(blockArray[i][j].getBottomLine());
                FloatBuffer colorBuffer = GameBoardRender.initShapes(new float[]{0, 0, 0, 1, 0, 0, 0, 1});
                GLES20.glVertexAttribPointer(vertexPosition, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
                GLES20.glEnableVertexAttribArray(vertexPosition);

                GLES20.glVertexAttribPointer(vertexColor, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
                GLES20.glEnableVertexAttribArray(vertexColor);

                GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
            }
        }
        // Called once per frame after all drawing, with only the tag and null data. It runs on the
        // GL rendering thread, not the UI thread.
        callBack.execute(TAG, null);
    }
}
