/*
 * Loads PNG images and UTF-8 text that are packed as named entries inside two bundled resource
 * files, and can recolor an image's palette before decoding it. A name is looked up in an index,
 * read once from the headers of both files, that gives an offset and a length. The entry's bytes
 * are read and, for images, wrapped with fixed leading and trailing PNG bytes. When recoloring,
 * palette entries that match a row of the chosen color table are rewritten, and the chunk's CRC is
 * recomputed so the decoder accepts the changed data. Most decoded images are kept in a cache
 * whose size is bounded by a most-recent-first key list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * All members are static, so the cache, key list and entry index are shared by every caller.
 */
public final class ImageLoader {

    /**
     * Maps a cache key (the resource name plus an optional suffix) to its decoded Image; it is
     * created lazily by loadImageVariant.
     */
    private static Hashtable imageCache = null;
    /**
     * Cache keys with the most recently used first; index 19 is the key evicted once the list
     * holds 20.
     */
    private static Vector     recentKeys = null;
    
    // 각 행: 원래 색 {r,g,b}, 바꿀 색 {r,g,b}
    private static int[][][] colorMaps = {        

        // 0
        {
            {255,255,51,	255,255,255},
            {255,153,0,	153,204,255},
            {255,102,0,	0,102,255},
            {204,51,0,		0,51,204},
            {102,0,0,		0,0,102},
            {51,0,0,		0,51,51},
            
            {0,153,255,	255,204,0},
            {0,0,255,		255,102,0},
            {0,0,153,		153,51,0},
        },

        // 1
        {
            {255,255,51,	255,255,255},
            {255,153,0,	153,204,255},
            {255,102,0,	0,102,255},
            {204,51,0,		0,51,204},
            {102,0,0,		0,0,102},
            {51,0,0,		0,51,51},
            
            {0,153,255,	255,204,0},
            {0,0,255,		255,102,0},
            {0,0,153,		153,51,0},
        },

        // 2
        {
            {255,255,51,	255,255,255},
            {255,153,0,	153,204,255},
            {255,102,0,	0,102,255},
            {204,51,0,		0,51,204},
            {102,0,0,		0,0,102},
            {51,0,0,		0,51,51},
            
            {0,153,255,	255,204,0},
            {0,0,255,		255,102,0},
            
            {253,224,36,	251,155,100},
            {250,177,0,	250,94,0},
            {192,105,0,	202,45,0},
            {120,80,28,	128,49,14},
            {102,0,0,		102,0,34},
        },
        
        // 3
        {
            {255,255,51,	255,255,255},
            {255,153,0,	153,204,255},
            {255,102,0,	0,102,255},
            {204,51,0,		0,51,204},
            {102,0,0,		0,0,102},
            {51,0,0,		0,51,51},
            
            {0,153,255,	255,204,0},
            {0,0,255,		255,102,0},
            {0,0,153,		153,51,0},
            
            {253,224,36,	251,155,100},
            {250,177,0,	250,94,0},
            {192,105,0,	202,45,0},
            {120,80,28,	153,51,0},
            {102,0,0,		102,0,34},
        }, 
        
        // 4
        {                              
            {102,255,102,	255,255,0},      
            {51,204,102,	255,153,0},      
            {51,153,51,	255,102,0},      
            {255,255,0,	0,255,255},      
            {255,153,0,	0,153,255},      
            {153,204,255,	102,255,102},            
            {102,102,255,	51,204,102},            
            {51,51,153,	51,153,51},      
            
            {0,255,255,	255,0,0},      
            {0,102,255,	204,0,0},     
            {255,0,255,	0,255,255},    
            {255,0,0,		0,102,255},    
        }, 
        
        // 5
        {                              
            {255,255,51,	255,255,255},      
            {255,153,0,	0,255,255},      
            {204,51,0,		0,153,255},      
            {0,0,153,		102,0,0},      
            {153,204,255,	102,255,102},            
            {102,102,255,	51,204,102},            
            {51,51,153,	51,153,51},      
            {0,255,255,	255,255,0},      
            {0,153,255,	255,153,0},      
            {0,0,255,		255,102,0},      
            {0,0,153,		204,0,0},     
        }, 
    };
    
    //기존에 사용된 리소스의 색상을 변환한다. 환경에 따라 사용되는 변환 테이블이 달라져야 하며, 따라서 기존의 그림을 색 전환을 위한 정보를 파라미터로 받아야 한다. 
    private static byte[] paletteTag = {(byte) 0x50, (byte) 0x4C, (byte) 0x54 , (byte)0x45};

    /**
     * Mode -1 keeps the plain name as the cache key, and flipped false skips the palette step.
     */
    public static Image loadImage(String name) throws GameException {
        return loadImageVariant(name, false, -1);
    }

    /**
     * After this, later loads read and decode every image again.
     */
    public static void clearCache(){
    	// The next load makes a new cache and a new recency list together.
    	imageCache = null;
    }
    
    /**
     * Whenever flipped is true, mode must be a valid index into colorMaps, because its rows drive
     * the recoloring.
     */
    public static Image loadImageVariant(String name, boolean flipped, int mode) throws GameException{
        String originalName = name;
        // Example: "hero.png" with mode 2 is cached as "hero.pngf" when flipped and "hero.pnge"
        // when not, so the two decodes get separate entries. The resource itself is still read
        // under the original name.
        if (mode != -1) name = (flipped ? name + "f" : name + "e");
        
        Image img = null;

        if (imageCache==null){
           imageCache = new Hashtable();
           recentKeys = new Vector();
        }   
        
        if (recentKeys == null){
            recentKeys = new Vector();
        }

        // A miss reads, optionally recolors, decodes and caches the image; a hit only moves its
        // key to the front of the list.
        if (imageCache.get(name) == null){
            byte[] in = readResource(originalName, "/fn.dat", true);
            
            //맵, city60, UI 이미지는 색 변환 없이 바로 만들고 캐시하지 않는다.
            if (name.indexOf("map.png") != -1 || name.indexOf("city60.png") != -1|| name.indexOf("UI.png") != -1){
                // These names return before caching and before the key list is touched, so each
                // call decodes them again.
                return Image.createImage(in, 0, in.length);
            }

            if (flipped){
                Game.getInstance().gameScreen.releaseMemory();

                // Both stay zero if no palette tag is found, and then the recolor loop runs zero
                // times.
                int paletteStart = 0;
                int paletteLength = 0;

                //PLTE 청크를 찾는다. 청크 길이의 마지막 바이트는 태그 바로 앞에 있다.
                for (int n = 0; n < in.length - 4; n++){
                    // Scans for the four-byte palette tag and stops at the first match.
                    if (in[n] == paletteTag[0] && in[n + 1] == paletteTag[1] && in[n + 2] == paletteTag[2] && in[n + 3] == paletteTag[3]){
                        paletteStart = n;
                        // A palette holds at most 256 colors, 768 bytes, so the low two bytes of
                        // the big-endian length suffice: 0x03 0x00 reads as 768.
                        paletteLength = (in[n - 2] & 0xFF) << 8 | in[n - 1] & 0xFF;
                        break;
                    }
                }

                int[][] colorMap = colorMaps[mode];
                int pos;
                // Steps through the chunk data one 3-byte RGB entry at a time, starting right
                // after the tag. Because a palette length is a multiple of 3, pos ends just past
                // the data, where PNG stores the chunk's CRC. Example: tag at 33 and length 768
                // give entries from 37 to 804, and pos ends at 805.
                for (pos = paletteStart + 4; pos < paletteLength + paletteStart + 4; pos += 3){
                    // Rows are tried in order and the first match wins, so an entry already
                    // changed by one row is not changed again by a later row.
                    for (int k = 0; k < colorMap.length; k++){
                        // The comparison is on signed bytes, so each table value is cast the same
                        // way; for example, 255 becomes -1 on both sides.
                        if (in[pos] == (byte) colorMap[k][0] && in[pos + 1] == (byte) colorMap[k][1]
                                && in[pos + 2] == (byte) colorMap[k][2]){
                            in[pos] = (byte) colorMap[k][3];
                            in[pos + 1] = (byte) colorMap[k][4];
                            in[pos + 2] = (byte) colorMap[k][5];
                            break;
                        }
                    }
                }

                //바뀐 팔레트(태그 + 데이터)의 CRC를 다시 계산해서 청크 뒤에 기록한다.
                byte[] chunk = new byte[paletteLength + 4];
                // The PNG CRC covers the chunk type and the data but not the length field, so the
                // copy starts at the tag and spans the length plus 4.
                System.arraycopy(in, paletteStart, chunk, 0, chunk.length);
                byte[] crc = crcBytes(chunk);
                // The CRC is stored most significant byte first, as PNG requires.
                in[pos] = crc[0];
                in[pos + 1] = crc[1];
                in[pos + 2] = crc[2];
                in[pos + 3] = crc[3];
            }
            
            img =  Image.createImage(in, 0, in.length);
            //추가 해제 루틴
            try{
                Game.getInstance().gameScreen.releaseMemory();
            }catch(Exception e){ 
            }
            
            // While fewer than 20 keys are tracked, the image is simply added, and its key goes to
            // the front below.
            if (recentKeys.size() < 20){
                imageCache.put(name, img);
            }else{
                // When the list is full, the key at index 19 loses its image. The new key goes to
                // the front, and the old key, now shifted to index 20, is dropped, so the list
                // stays at 20. Returning here avoids inserting the key a second time below.
                imageCache.remove(recentKeys.elementAt(19));
                imageCache.put(name, img);
                recentKeys.insertElementAt(name, 0);
                recentKeys.removeElementAt(20);
                return img;
            }                 
        }else{
            // Removing the key before reinserting it at the front keeps each key in the list only
            // once.
            recentKeys.removeElement(name);
            img = (Image)imageCache.get(name); 
        }
        recentKeys.insertElementAt(name, 0);
        return img;
    }
    
    /**
     * Text entries come from the second resource file and are decoded as UTF-8; the method returns
     * null if that encoding is unsupported.
     */
    public static String loadText(String name) throws GameException {

        try{
            byte[] in = readResource(name, "/fn1.dat", false);
            return new String(in, "UTF-8");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            return null;
        }
        
    }
    
    /**
     * Maps each entry name to {offset, length} for both files; it is filled on the first read.
     */
    private static Hashtable entryIndex = null ;
    /**
     * Returns the entry's bytes, or null if the name is not indexed or reading fails. The path
     * must be the file the entry was indexed from, since the offset applies to that file.
     */
    private static byte[] readResource(String name,String path , boolean isImg ){
    
        byte[] pngSignature = {(byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47, (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A};
        byte[] iendChunk =  {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x49, (byte) 0x45, (byte) 0x4E, (byte) 0x44, (byte) 0xAE, (byte) 0x42, (byte) 0x60, (byte) 0x82};
        
        byte[] header = pngSignature;
        byte[] footer = iendChunk;
        
        int entryOffset ;
        int entryLength ;
        
        byte[] data = null;
        
    //파일의 스크림을 클래스로 읽어 와서 string 을 이용하여 파일의 헤더를 읽으면서 그 안의 엔트리 중 알맞은 데이터를 빼어 내기.
        
        if (entryIndex == null)
        {
           entryIndex = readEntryIndex();
        }

        String entryName = name;
        
        // If the name is not indexed, data stays null and is returned as is.
        if (entryIndex.containsKey(entryName) )
        {
        
             entryOffset = ( (int[]) entryIndex.get(entryName) )[0];
             entryLength = ( (int[]) entryIndex.get(entryName) )[1];   

             data = new byte[entryLength];
             
             try
             {
                    DataInputStream dataInputStream = new DataInputStream(new Object().getClass().getResourceAsStream(path));
                    
                    // entryOffset counts from the start of the file, since every call opens a
                    // fresh stream. A stream may skip or read less than asked in one call, so
                    // skipBytes and readFully go on until all is done.
                    dataInputStream.skipBytes(entryOffset);

                    dataInputStream.readFully(data);

                    // Stored images lack the fixed header and trailer. Example: a 1000-byte entry
                    // becomes 1020 bytes, made of 8 leading bytes, the data and 12 trailing bytes.
                    if(isImg){
                        //저장된 png 데이터에 시그니처와 IEND 청크를 붙인다.
                        byte[] addedData = new byte[entryLength+header.length+footer.length];
                        int part=0;

                        System.arraycopy(header, 0,addedData,part,header.length);
                        part+= header.length;
                        System.arraycopy(data, 0,addedData,part,data.length);
                        part+= data.length;
                        System.arraycopy(footer, 0, addedData,part, footer.length);

                        data = addedData;
                    }

                    dataInputStream.close();
                    
             }
             catch (Exception e)
             {
                    e.printStackTrace();
                    return null;
             }

        }

     return data;
    }
    
    /**
     * Each file starts with a one-byte entry count and an 8-byte index position. The index itself
     * holds, for each entry, a readUTF name followed by an int offset and an int length. Entries
     * from both files go into one table, so a name present in both keeps the second file's offset
     * and length. On an error, the stack trace is printed and whatever was read so far is
     * returned.
     */
    private static Hashtable readEntryIndex()
    {    
       Hashtable entryIndex = new Hashtable();   
       
       DataInputStream dataInputStream ;
       
       int j = 0;
       
       try
       {         
          int offset = 0;
          
          byte numEntries  = 0; 
          long indexOffset = 0;  //position of the entry index
          
          dataInputStream = new DataInputStream(new Object().getClass().getResourceAsStream("/fn.dat"));
   
          numEntries = dataInputStream.readByte();         
          indexOffset = dataInputStream.readLong();
          
          // Nine header bytes have already been consumed, so skipping the index position minus 9
          // lands exactly on the index.
          offset = dataInputStream.skipBytes((int)(indexOffset-1-8)) ;  //엔트리 인덱스가 있는 곳으로 건너뛴다.
          
          for (j = 0; j < numEntries; j++)
          {
             String key = dataInputStream.readUTF();
             int[] value = {dataInputStream.readInt(), dataInputStream.readInt()};  
             
             entryIndex.put(key, value); 
   
          }
          
          dataInputStream.close();
          
          dataInputStream = new DataInputStream(new Object().getClass().getResourceAsStream("/fn1.dat"));
   
          numEntries = dataInputStream.readByte();         
          indexOffset = dataInputStream.readLong();
          
          offset = dataInputStream.skipBytes((int)(indexOffset-1-8)) ;  //엔트리 인덱스가 있는 곳으로 건너뛴다.
          
          for (j = 0; j < numEntries; j++)
          {
             String key = dataInputStream.readUTF();
             int[] value = {dataInputStream.readInt(), dataInputStream.readInt()};  
             
             entryIndex.put(key, value); 
   
          }
          
          dataInputStream.close();

       }
       catch (Exception e)
       {
          e.printStackTrace();
       }

       return entryIndex;
    }
    
    /**
     * A 256-entry lookup table for the CRC-32 used by PNG, with the reflected polynomial
     * 0xedb88320; it is rebuilt on each crcBytes call.
     */
    public static int[] crcTable = new int[256];
    private static void initCrcTable() {
        int crc;
        for (int n = 0; n < 256; n++) {
            crc = n;
            for (int k = 0; k < 8; k++) {
                if ((crc & 1) == 1)
                    crc = 0xedb88320 ^ (crc >>> 1);
                else
                    crc = crc >>> 1;
                // The entry is written on every pass, so after the eighth pass it holds the fully
                // shifted value for n.
                crcTable[n] = crc;
            }
        }
    }
    private static int computeCrc(byte[] data, int count) {
        int crc = 0xffffffff;
        for (int n = 0; n < count; n++) {
            // Each data byte takes one table lookup: the low byte of crc XORed with the data byte
            // picks the entry, and the shifted crc is folded in.
            crc = crcTable[(crc ^ data[n]) & 0xFF] ^ (crc >>> 8);
        }
        // CRC-32 starts from all ones and inverts the result at the end. Example: empty input
        // gives ~0xffffffff, which is 0.
        return ~crc;
    }
    
    private static byte[] crcBytes(byte[] buf){
        ImageLoader.initCrcTable();
        int crcVal = ImageLoader.computeCrc(buf, buf.length );
        
        byte[] bytes = new byte[4];
        // toHexString gives unsigned hex without leading zeros, so padding to 8 digits and
        // splitting into pairs yields the bytes big-endian. Example: 0x0A1B2C3D gives "a1b2c3d",
        // then "0a1b2c3d", then bytes 0x0A, 0x1B, 0x2C and 0x3D. For a negative value such as
        // 0xFF000001, the pair "ff" parses to 255 and byteValue gives -1.
        String str = Integer.toHexString( crcVal );
        while (str.length() < 8) str = "0" + str;
       
        Integer x = new Integer(Integer.parseInt(str.substring(0,2),16));
        bytes[0] = x.byteValue();
        x = new Integer(Integer.parseInt(str.substring(2,4),16));
        bytes[1] = x.byteValue();
        x = new Integer(Integer.parseInt(str.substring(4,6),16));
        bytes[2] = x.byteValue();
        x = new Integer(Integer.parseInt(str.substring(6,8),16));
        bytes[3] = x.byteValue();
        
        return bytes;
    }
    
}
