package app.image;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Reads the padding out of a compiled nine-patch chunk (Bitmap.getNinePatchChunk()). */
public class NinePatchChunk {
    public final Rect padding = new Rect();

    public static NinePatchChunk parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        NinePatchChunk chunk = new NinePatchChunk();
        // wasDeserialized, numXDivs, numYDivs, numColors, then the two div offsets
        buffer.get();
        buffer.get();
        buffer.get();
        buffer.get();
        buffer.getInt();
        buffer.getInt();
        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();
        return chunk;
    }
}
