import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Build step: packs the images of RES/images into OUT/fn.dat and the texts of RES/texts into
 * OUT/fn1.dat, in the format ImageLoader reads. Each file holds a one-byte entry count, the 8-byte
 * position of the index, the data, then per entry its UTF name, offset and length. Images are
 * stored without the 8-byte PNG signature and the 12-byte IEND chunk, which ImageLoader adds back.
 * Usage: java tools/Pack.java RES OUT
 */
public class Pack {
    public static void main(String[] args) throws Exception {
        new File(args[1]).mkdirs();
        pack(new File(args[0], "images"), new File(args[1], "fn.dat"), true);
        pack(new File(args[0], "texts"), new File(args[1], "fn1.dat"), false);
    }

    static void pack(File dir, File out, boolean images) throws Exception {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        if (files.length > 127) {
            throw new IllegalStateException(dir + " holds more than 127 entries");
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[][] places = new int[files.length][2];
        for (int i = 0; i < files.length; i++) {
            byte[] bytes = Files.readAllBytes(files[i].toPath());
            if (images) {
                bytes = Arrays.copyOfRange(bytes, 8, bytes.length - 12);
            }
            places[i][0] = 9 + data.size();
            places[i][1] = bytes.length;
            data.write(bytes);
        }
        try (DataOutputStream os = new DataOutputStream(new FileOutputStream(out))) {
            os.writeByte(files.length);
            os.writeLong(9 + data.size());
            data.writeTo(os);
            for (int i = 0; i < files.length; i++) {
                os.writeUTF(files[i].getName());
                os.writeInt(places[i][0]);
                os.writeInt(places[i][1]);
            }
        }
    }
}
