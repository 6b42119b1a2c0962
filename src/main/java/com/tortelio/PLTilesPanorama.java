/*
 * Renders a cube panorama whose six faces are each split into a square grid of tiles, 2^pow per
 * side, with one texture per tile. setImageFolder loads the tile images face by face into one flat
 * texture array; if memory runs out it lowers pow, recomputes the sizes and reloads. On every
 * render the vertex and texture-coordinate buffers are rebuilt from the current grid size, and
 * each tile is drawn as a four-vertex triangle strip. The buffers and the draw loops share one
 * face order: front, back, left, right, up, down. initializeValues must run after any change to
 * pow so the sizes, buffers and texture indices agree.
 */
package com.tortelio;

import android.content.Context;
import android.util.Log;

import com.tortelio.enumerations.PLCubeFaceOrientation;
import com.tortelio.utils.PLUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The PLTilesPanorama class is a vr panorama using tiles in a cube.
 */
public class PLTilesPanorama extends PLPanoramaBase {
    /**
     * Folder segment placed between the face folder and the pow level in every tile path.
     */
    static final String PATH_BASE = "/tile/512/";
    protected final static int[] sPreviewTilesOrder = new int[]{0};

    /**
     * Subdivision level: each face has 2^pow tiles per side, and setImageFolder lowers it by one
     * after each OutOfMemoryError.
     */
    private int pow;
    private int tilesPerRow;
    /**
     * Edge length of one tile in cube coordinates; the cube spans -1 to 1, so this is 2 /
     * tilesPerRow.
     */
    private float tileSize;
    private int tilesPerFace;

    /**
     * Constructor of {@link PLTilesPanorama}.<br>
     * Initializes the vr panorama with one tile per face.<br>
     */
    public PLTilesPanorama() {
        this(0);
    }

    public PLTilesPanorama(int pow) {
        this.pow = pow;
        this.initializeValues();
    }

    @Override
    protected void initializeValues() {
        // Example: pow 2 gives 4 tiles per row, 16 per face and tileSize 0.5; pow 0 gives one tile
        // of size 2 covering the whole face.
        tilesPerRow = (int) Math.pow(2, pow);
        tilesPerFace = (int) Math.pow(tilesPerRow, 2);
        tileSize = 2 / ((float) tilesPerRow);

        // The derived sizes are set before the base class runs its own initialization, so anything
        // it reads through getTilesNumber sees the current pow.
        super.initializeValues();
    }

    /** {@inheritDoc} */
    @Override
    public int[] getPreviewTilesOrder() {
        return sPreviewTilesOrder;
    }

    /** {@inheritDoc} */
    @Override
    public int getPreviewTilesNumber() {
        // Six faces times tilesPerFace, e.g. 96 at pow 2; same value as getTilesNumber.
        return tilesPerFace * 6;
    }

    /** {@inheritDoc} */
    @Override
    public int getTilesNumber() {
        return tilesPerFace * 6;
    }

    public void setImage(PLIImage image, int index) {
        // A null image is skipped, so the slot keeps whatever texture it already had.
        if (image != null) {
            this.setTexture(new PLTexture(image), index);
        }
    }

    public void setImageForFace(Context context, String folderSource, PLCubeFaceOrientation face) {
        // With the enum's default toString, dropping the 21-character "PLCubeFaceOrientation"
        // prefix leaves the face name, e.g. folder "pano", pow 1, Front gives
        // "pano/front/tile/512/1/", and tile y=0, x=1 is read from
        // "pano/front/tile/512/1/0/1.jpg".
        String source = folderSource + "/" + face.toString().substring(21).toLowerCase() + PATH_BASE + pow + "/";
        for (int y = 0; y < tilesPerRow; y++) {
            for (int x = 0; x < tilesPerRow; x++) {
                Log.d("App", "Processint texture " + (((face.ordinal() * tilesPerFace) + (y * tilesPerRow) + x)));
                // Index is ordinal * tilesPerFace + y * tilesPerRow + x; it lines up with
                // internalRender only while each ordinal equals the matching PLConstants face
                // index used there.
                setImage(new PLImage(PLUtils.getBitmap(context, source + y + "/" + x + ".jpg"), false), ((face.ordinal() * tilesPerFace) + (y * tilesPerRow) + x));
            }
        }
    }

    /**
     * Loads all six faces in the same order the renderer draws them, then stops.
     */
    public void setImageFolder(Context context, String folderSource) {
        try {
            setImageForFace(context, folderSource, PLCubeFaceOrientation.PLCubeFaceOrientationFront);

            setImageForFace(context, folderSource, PLCubeFaceOrientation.PLCubeFaceOrientationBack);

            setImageForFace(context, folderSource, PLCubeFaceOrientation.PLCubeFaceOrientationLeft);

            setImageForFace(context, folderSource, PLCubeFaceOrientation.PLCubeFaceOrientationRight);

            setImageForFace(context, folderSource, PLCubeFaceOrientation.PLCubeFaceOrientationUp);

            setImageForFace(context, folderSource, PLCubeFaceOrientation.PLCubeFaceOrientationDown);
        } catch (OutOfMemoryError error) {
            // Retry with a lower resolution
            internalClear();
            Log.d("App", "Not enough memory, changing resolution to lower");
            // Fallback trace: clear the loaded textures, drop one level (e.g. pow 2 to 1, so 16
            // tiles per face become 4), recompute sizes and start again. At pow 0 a further
            // failure gives pow -1, where tilesPerRow truncates to 0, so no tiles are requested
            // and the recursion ends.
            pow--;
            initializeValues();
            setImageFolder(context, folderSource);
        } catch (Exception ex) {
            // Any other failure is only printed, with no retry, and textures set before it stay in
            // place.
            ex.printStackTrace();
        }
    }

    /**
     * Always returns true, so the draw guarded by it in internalRender always runs; index must lie
     * within getTextures().
     */
    protected boolean bindTextureByIndex(GL10 gl10, int index) {
        gl10.glBindTexture(GL10.GL_TEXTURE_2D, getTextures()[index].getTextureId(gl10));
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected void internalRender(GL10 gl, PLIRenderer renderer) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_CULL_FACE);
        // Culling is on and set to GL_FRONT, so only triangles whose winding reads as back-facing
        // from the camera are drawn.
        gl.glCullFace(GL10.GL_FRONT);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Both buffers are rebuilt from tilesPerRow on every call, so a pow change takes effect on
        // the next frame.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.getVerticesBuffer());
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.getCoordsBuffer());


        // Running quad counter across all faces; quad n occupies vertices 4n to 4n+3 because both
        // buffers are filled in the same face and tile order as these loops.
        int tile = 0;

        //Front
        gl.glNormal3f(0, 0, 1);
        for (int y = 0; y < tilesPerRow; y++) {
            for (int x = 0; x < tilesPerRow; x++) {
                // Texture index is face base plus the quad's position within the face, e.g. at pow
                // 1 the third front quad binds kCubeFrontFaceIndex * 4 + 2.
                if (this.bindTextureByIndex(gl, (PLConstants.kCubeFrontFaceIndex * tilesPerFace) + y * tilesPerRow + x)) {
                    // A four-vertex strip yields two triangles, vertices 0-1-2 and 1-2-3, covering
                    // one tile.
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, tile * 4, 4);
                }
                tile++;
            }
        }

        //Back
        gl.glNormal3f(0, 0, -1.0f);
        for (int y = 0; y < tilesPerRow; y++) {
            for (int x = 0; x < tilesPerRow; x++) {
                if (this.bindTextureByIndex(gl, (PLConstants.kCubeBackFaceIndex * tilesPerFace) + y * tilesPerRow + x)) {
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, tile * 4, 4);
                }
                tile++;
            }
        }

        //Left
        gl.glNormal3f(1, 0, 0);
        for (int y = 0; y < tilesPerRow; y++) {
            for (int z = 0; z < tilesPerRow; z++) {
                // The left face sits on the x = +1 plane in the vertex buffer, and its outer loop
                // runs over rows y and inner over z.
                if (this.bindTextureByIndex(gl, (PLConstants.kCubeLeftFaceIndex * tilesPerFace) + y * tilesPerRow + z)) {
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, tile * 4, 4);
                }
                tile++;
            }
        }

        //Right
        gl.glNormal3f(-1, 0, 0);
        for (int y = 0; y < tilesPerRow; y++) {
            for (int z = 0; z < tilesPerRow; z++) {
                if (this.bindTextureByIndex(gl, (PLConstants.kCubeRightFaceIndex * tilesPerFace) + y * tilesPerRow + z)) {
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, tile * 4, 4);
                }
                tile++;
            }
        }

        //Up
        gl.glNormal3f(0, -1, 0);
        // The outer loop runs over x here while the vertex buffer's outer loop runs over z, but
        // outer * tilesPerRow + inner still equals the quad's position within the face, so the
        // texture matches the quad; at pow 1 the third up quad is global tile 18 and starts at
        // vertex 72.
        for (int x = 0; x < tilesPerRow; x++) {
            for (int z = 0; z < tilesPerRow; z++) {
                if (this.bindTextureByIndex(gl, (PLConstants.kCubeUpFaceIndex * tilesPerFace) + x * tilesPerRow + z)) {
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, tile * 4, 4);
                }
                tile++;
            }
        }

        //Down
        gl.glNormal3f(0, 1, 0);
        for (int x = 0; x < tilesPerRow; x++) {
            for (int z = 0; z < tilesPerRow; z++) {
                if (this.bindTextureByIndex(gl, (PLConstants.kCubeDownFaceIndex * tilesPerFace) + x * tilesPerRow + z)) {
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, tile * 4, 4);
                }
                tile++;
            }
        }


        // Restores the client states and capabilities enabled above so later drawing is not
        // affected.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    private FloatBuffer getVerticesBuffer() {
        // verts
        // FRONT
        int i = 0;
        // 72 floats per tile slot: six faces times four vertices times three coordinates.
        float[] buffer = new float[72 * tilesPerFace];
        // Front quads lie on z = 1, with column 0 at the +x edge and row 0 at the top; at pow 1
        // tile (0,0) spans x and y from 0 to 1.
        for (int y = 0; y < tilesPerRow; y++) {
            for (int x = 0; x < tilesPerRow; x++) {
                // ABOVE RIGHT
                buffer[i++] = 1.0f - tileSize * x - tileSize;
                buffer[i++] = 1.0f - tileSize * y - tileSize;
                buffer[i++] = 1.0f;

                // BELOW RIGHT
                buffer[i++] = 1.0f - tileSize * x;
                buffer[i++] = 1.0f - tileSize * y - tileSize;
                buffer[i++] = 1.0f;

                // ABOVE LEFT
                buffer[i++] = 1.0f - tileSize * x - tileSize;
                buffer[i++] = 1.0f - tileSize * y;
                buffer[i++] = 1.0f;

                // BELOW LEFT
                buffer[i++] = 1.0f - tileSize * x;
                buffer[i++] = 1.0f - tileSize * y;
                buffer[i++] = 1.0f;
            }
        }
        // BACK
        for (int y = 0; y < tilesPerRow; y++) {
            // Back quads lie on z = -1, with x rising from -1 as the column grows, the mirror of
            // the front face.
            for (int x = 0; x < tilesPerRow; x++) {
                // ABOVE RIGHT
                buffer[i++] = -1.0f + tileSize * x;
                buffer[i++] = 1.0f - tileSize * y;
                buffer[i++] = -1.0f;

                // BELOW RIGHT
                buffer[i++] = -1.0f + tileSize * x + tileSize;
                buffer[i++] = 1.0f - tileSize * y;
                buffer[i++] = -1.0f;

                // ABOVE LEFT
                buffer[i++] = -1.0f + tileSize * x;
                buffer[i++] = 1.0f - tileSize * y - tileSize;
                buffer[i++] = -1.0f;

                // BELOW LEFT
                buffer[i++] = -1.0f + tileSize * x + tileSize;
                buffer[i++] = 1.0f - tileSize * y - tileSize;
                buffer[i++] = -1.0f;
            }
        }
        // LEFT
        for (int y = 0; y < tilesPerRow; y++) {
            // Quads on the x = +1 plane, with z rising from -1 as the column grows.
            for (int z = 0; z < tilesPerRow; z++) {
                // ABOVE RIGHT
                buffer[i++] = 1.0f;
                buffer[i++] = 1.0f - tileSize * y;
                buffer[i++] = -1.0f + tileSize * z;

                // BELOW RIGHT
                buffer[i++] = 1.0f;
                buffer[i++] = 1.0f - tileSize * y;
                buffer[i++] = -1.0f + tileSize * z + tileSize;

                // ABOVE LEFT
                buffer[i++] = 1.0f;
                buffer[i++] = 1.0f - tileSize * y - tileSize;
                buffer[i++] = -1.0f + tileSize * z;

                // BELOW LEFT
                buffer[i++] = 1.0f;
                buffer[i++] = 1.0f - tileSize * y - tileSize;
                buffer[i++] = -1.0f + tileSize * z + tileSize;
            }
        }
        // RIGHT
        for (int y = 0; y < tilesPerRow; y++) {
            // Quads on the x = -1 plane, with z falling from 1 as the column grows.
            for (int z = 0; z < tilesPerRow; z++) {
                // ABOVE RIGHT
                buffer[i++] = -1.0f;
                buffer[i++] = 1.0f - tileSize * y;
                buffer[i++] = 1.0f - tileSize * z;

                // BELOW RIGHT
                buffer[i++] = -1.0f;
                buffer[i++] = 1.0f - tileSize * y;
                buffer[i++] = 1.0f - tileSize * z - tileSize;

                // ABOVE LEFT
                buffer[i++] = -1.0f;
                buffer[i++] = 1.0f - tileSize * y - tileSize;
                buffer[i++] = 1.0f - tileSize * z;

                // BELOW LEFT
                buffer[i++] = -1.0f;
                buffer[i++] = 1.0f - tileSize * y - tileSize;
                buffer[i++] = 1.0f - tileSize * z - tileSize;
            }
        }
        //UP
        for (int z = 0; z < tilesPerRow; z++) {
            // Quads on the y = 1 plane, with the outer loop over z starting at -1 and the inner
            // loop over x starting at +1.
            for (int x = 0; x < tilesPerRow; x++) {
                //ABOVE RIGHT
                buffer[i++] = 1f - tileSize * x;
                buffer[i++] = 1f;
                buffer[i++] = -1f + tileSize * z;

                //BELLOW RIGHT
                buffer[i++] = 1f - tileSize * x - tileSize;
                buffer[i++] = 1f;
                buffer[i++] = -1f + tileSize * z;

                //ABOVE LEFT
                buffer[i++] = 1f - tileSize * x;
                buffer[i++] = 1f;
                buffer[i++] = -1f + tileSize * z + tileSize;

                //BELOW LEFT
                buffer[i++] = 1f - tileSize * x - tileSize;
                buffer[i++] = 1f;
                buffer[i++] = -1f + tileSize * z + tileSize;
            }
        }
        //DOWN
        for (int z = 0; z < tilesPerRow; z++) {
            // Quads on the y = -1 plane, with the outer loop over z starting at +1, so rows run
            // the opposite way from the up face.
            for (int x = 0; x < tilesPerRow; x++) {
                //ABOVE RIGHT
                buffer[i++] = 1f - tileSize * x;
                buffer[i++] = -1f;
                buffer[i++] = 1f - tileSize * z;

                //BELLOW RIGHT
                buffer[i++] = 1f - tileSize * x - tileSize;
                buffer[i++] = -1f;
                buffer[i++] = 1f - tileSize * z;

                //ABOVE LEFT
                buffer[i++] = 1f - tileSize * x;
                buffer[i++] = -1f;
                buffer[i++] = 1f - tileSize * z - tileSize;

                //BELOW LEFT
                buffer[i++] = 1f - tileSize * x - tileSize;
                buffer[i++] = -1f;
                buffer[i++] = 1f - tileSize * z - tileSize;
            }
        }

        return PLUtils.makeFloatBuffer(buffer);
    }

    private FloatBuffer getCoordsBuffer() {
        // 48 floats: six faces times four vertices times two texture coordinates per tile.
        float[] buffer = new float[48 * tilesPerFace];

        // FRONT
        int i = 0;
        // Each loop fills exactly one sixth of the buffer, 8 floats per pass, and a sixth is 8 *
        // tilesPerFace, so every face boundary falls on a whole tile. Every tile gets the full 0
        // to 1 range, so each tile image is stretched over its own quad.
        while (i < buffer.length / 6) {
            buffer[i++] = 1.0f;
            buffer[i++] = 1.0f;

            buffer[i++] = 0.0f;
            buffer[i++] = 1.0f;

            buffer[i++] = 1.0f;
            buffer[i++] = 0.0f;

            buffer[i++] = 0.0f;
            buffer[i++] = 0.0f;
        }

        // Back
        while (i < buffer.length * 2 / 6) {
            // Every face other than the front uses this corner order; the front's order is flipped
            // on both axes to match its mirrored vertex layout.
            buffer[i++] = 0.0f;
            buffer[i++] = 0.0f;

            buffer[i++] = 1.0f;
            buffer[i++] = 0.0f;

            buffer[i++] = 0.0f;
            buffer[i++] = 1.0f;

            buffer[i++] = 1.0f;
            buffer[i++] = 1.0f;
        }

        // LEFT
        while (i < buffer.length * 3 / 6) {
            buffer[i++] = 0.0f;
            buffer[i++] = 0.0f;

            buffer[i++] = 1.0f;
            buffer[i++] = 0.0f;

            buffer[i++] = 0.0f;
            buffer[i++] = 1.0f;

            buffer[i++] = 1.0f;
            buffer[i++] = 1.0f;
        }

        // RIGHT
        while (i < buffer.length * 4 / 6) {
            buffer[i++] = 0.0f;
            buffer[i++] = 0.0f;

            buffer[i++] = 1.0f;
            buffer[i++] = 0.0f;

            buffer[i++] = 0.0f;
            buffer[i++] = 1.0f;

            buffer[i++] = 1.0f;
            buffer[i++] = 1.0f;
        }

        //UP
        while (i < buffer.length * 5 / 6) {
            buffer[i++] = 0.0f;
            buffer[i++] = 0.0f;

            buffer[i++] = 1.0f;
            buffer[i++] = 0.0f;

            buffer[i++] = 0.0f;
            buffer[i++] = 1.0f;

            buffer[i++] = 1.0f;
            buffer[i++] = 1.0f;
        }

        //DOWN
        while (i < buffer.length * 6 / 6) {
            buffer[i++] = 0.0f;
            buffer[i++] = 0.0f;

            buffer[i++] = 1.0f;
            buffer[i++] = 0.0f;

            buffer[i++] = 0.0f;
            buffer[i++] = 1.0f;

            buffer[i++] = 1.0f;
            buffer[i++] = 1.0f;
        }

        return PLUtils.makeFloatBuffer(buffer);

    }

    private FloatBuffer getNormalsBuffer() {
        // One xyz normal per tile rather than per vertex, grouped by face in the same order as the
        // vertex buffer; each sixth is 3 * tilesPerFace, so the loops stop exactly at face
        // boundaries.
        float[] buffer = new float[3 * 6 * tilesPerFace];

        // Front
        int i = 0;

        while (i < buffer.length / 6) {
            buffer[i++] = 0;
            buffer[i++] = 0;
            buffer[i++] = 1;
        }

        // Back
        while (i < buffer.length * 2 / 6) {
            buffer[i++] = 0;
            buffer[i++] = 0;
            buffer[i++] = -1;
        }

        // LEFT
        while (i < buffer.length * 3 / 6) {
            // The face labelled LEFT lies on x = +1, matching the vertex buffer and the normal
            // internalRender sets for it.
            buffer[i++] = 1;


            buffer[i++] = 0;
            buffer[i++] = 0;
        }

        // RIGHT
        while (i < buffer.length * 4 / 6) {
            buffer[i++] = -1;
            buffer[i++] = 0;
            buffer[i++] = 0;
        }

        //UP
        while (i < buffer.length * 5 / 6) {
            // The up normal here is (0, 1, 0), while internalRender sets (0, -1, 0) for the up
            // face.
            buffer[i++] = 0;
            buffer[i++] = 1;
            buffer[i++] = 0;
        }

        //DOWN
        while (i < buffer.length * 6 / 6) {
            buffer[i++] = 0;
            buffer[i++] = -1;
            buffer[i++] = 0;
        }

        return PLUtils.makeFloatBuffer(buffer);
    }
}
