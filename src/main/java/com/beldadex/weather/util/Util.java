package com.beldadex.weather.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 通用工具类
 * <ol>
 * InputStream转byte[]<br/>
 * byte[]转File<br/>
 * </ol>
 */
public class Util {
	 /**
     * InputStream转byte[]
     * @param iStrm 输入流
     * @return 读取到的全部字节
     * @throws IOException
     */
    public static byte[] InputStreamToByte(InputStream iStrm) throws IOException{
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        // Reads one byte at a time until -1 (end of stream) and keeps the whole stream in memory;
        // iStrm is not closed here.
        while ((ch = iStrm.read()) != -1)
        {
           bytestream.write(ch);
        }
        byte data[] = bytestream.toByteArray();
        bytestream.close();
        return data;
    }
    
    
    /** 
	 * byte[]转换为File
	 */

	public static File getFileFromBytes(byte[] b, String outputFile) {

		// Errors are printed, not thrown. When the file cannot be opened or fully written, null is
		// returned.
		File ret = null;

		BufferedOutputStream stream = null;

		FileOutputStream fstream = null;

		try {

			ret = new File(outputFile);

			fstream = new FileOutputStream(ret);

			stream = new BufferedOutputStream(fstream);

			stream.write(b);

		} catch (Exception e) {

			e.printStackTrace();

			ret = null;

		} finally {

			if (stream != null) {

				try {

					stream.flush();

					stream.close();

				} catch (IOException e) {

					e.printStackTrace();

					ret = null;

				}

			}

			// Closing the buffered stream already closes fstream; this covers the case where the
			// wrapper was never created.
			if (fstream != null) {

				try {

					fstream.flush();

					fstream.close();

				} catch (IOException e) {

					e.printStackTrace();

				}

			}

		}

		return ret;

	}
}
