package com.belrerio.mema.utils;

/**
 * Keeps the same high-nibble-first order for every byte.
 */
public class HexUtils {

    private static final char[] HEX_CHAR = {'0','1','2','3','4','5','6','7','8','9',
            'a','b','c','d','e','f'};
    /**
     * Output is lower case, two characters per byte. For example, byte -85 becomes 171, which
     * gives "ab". An empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        // 使用一个char数组来保存十六进制字符串,因为每个字节需要两个十六进制字符表示，所以数组的长度是字节数组的两倍。
        char[] chars = new char[bytes.length * 2];
        int index = 0;
        for (byte b : bytes) {
            // 因为Java中的byte是有符号的，所以当byte值为负数时，需要将其转换为无符号的十进制值。
            int num = b < 0 ? 256 + b : b;
            // 将无符号的十进制值转换为十六进制字符并保存到数组中。
            chars[index++] = HEX_CHAR[num / 16]; // 高4位
            chars[index++] = HEX_CHAR[num % 16]; // 低4位
        }
        return new String(chars);
    }

    /**
     * Each pair becomes one char from 0 to 255, so "4a" gives 'J'. An odd trailing digit is
     * ignored, and a pair that is not hex throws NumberFormatException.
     */
    public static String convertHexToString(String hex){
        StringBuilder sb = new StringBuilder();
        //49204c6f7665204a617661 split into two characters. 49, 20, 4c...
        for (int i = 0; i < hex.length()-1; i += 2) {
            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char)decimal);
        }

        return sb.toString();
    }

}
