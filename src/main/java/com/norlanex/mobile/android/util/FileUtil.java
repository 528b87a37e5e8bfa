package com.norlanex.mobile.android.util;

import android.os.Environment;
import android.util.Log;

import com.norlanex.mobile.android.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class FileUtil {

	/**
	 * "kk" is the 1–24 hour field, so midnight is written as 24, not 00. save() parses
	 * lastModified with this pattern in the default time zone.
	 */
	public final static String TIMESTAMP_FORMAT = "yyyy-MM-dd kk:mm:ss";
	
	private static String DEFAULT_MIME = "application/*";
	/**
	 * Keys are lowercase extensions without the dot. toMimeType lowercases its input before the
	 * lookup, so any new key must be lowercase too.
	 */
	private static Map<String, String> mimeMap = new HashMap<String, String>();
	
	static {
		mimeMap.put("avi",  "video/avi"); 
		mimeMap.put("bmp",  "image/bmp"); 
		mimeMap.put("csv",  "application/vnd.ms-excel"); 
		mimeMap.put("doc",  "application/msword"); 
		mimeMap.put("dot",  "application/msword"); 
		mimeMap.put("docx",  "application/vnd.openxmlformats-officedocument.wordprocessingml.document"); 
		mimeMap.put("dotx",  "application/vnd.openxmlformats-officedocument.wordprocessingml.template"); 
		mimeMap.put("gif",  "image/gif"); 
		mimeMap.put("jpeg",  "image/jpeg"); 
		mimeMap.put("jpg",  "image/jpeg"); 
		mimeMap.put("mp3",  "audio/mp3"); 
		mimeMap.put("mp4",  "video/mp4"); 
		mimeMap.put("mpeg",  "video/mpeg"); 
		mimeMap.put("mpg",  "video/mpeg"); 
		mimeMap.put("pdf",  "application/pdf"); 
		mimeMap.put("png",  "image/png"); 
		mimeMap.put("pot",  "application/vnd.ms-powerpoint"); 
		mimeMap.put("potx",  "application/vnd.openxmlformats-officedocument.presentationml.template"); 
		mimeMap.put("ppt",  "application/vnd.ms-powerpoint"); 
		mimeMap.put("pptx",  "application/vnd.openxmlformats-officedocument.presentationml.presentation"); 
		mimeMap.put("rtf",  "text/richtext"); 
		mimeMap.put("swf",  "application/x-shockwave-flash"); 
		mimeMap.put("tif",  "image/tiff"); 
		mimeMap.put("tiff",  "image/tiff"); 
		mimeMap.put("txt",  "text/plain"); 
		mimeMap.put("wav",  "audio/wav"); 
		mimeMap.put("xls",  "application/vnd.ms-excel"); 
		mimeMap.put("xlsx",  "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); 
		mimeMap.put("xlt",  "application/vnd.ms-excel"); 
		mimeMap.put("xltx",  "application/vnd.openxmlformats-officedocument.spreadsheetml.template"); 
	}
	
	/**
	 * Get file's mime type. Example: png -> image/png
	 * In case the extension is not found, then defaults to 'application/*'
	 * @param fileExtension The file extension
	 * @return String The mime type
	 */
	public static String toMimeType(String fileExtension) {
		String mime;
		
		// A null or empty extension skips the lookup and gets DEFAULT_MIME.
		if (fileExtension == null || fileExtension.length() == 0) {
			mime = DEFAULT_MIME;
		}
		else {		
			// The lookup ignores case: "PNG" and "png" both give image/png. An unknown extension
			// falls through to DEFAULT_MIME.
			String key = fileExtension.toLowerCase();
			mime = mimeMap.get(key);
			if (mime == null) {
				mime = DEFAULT_MIME;
			}
		}
		
		return mime;
	}
	
	/**
	 * Read all the content of file as UTF-8 string 
	 * @param is InputStream, such as: InputStream inputStream = context.getResources().openRawResource(R.raw.file_in_raw) for resources in res/raw
	 * @return String, file content
	 */
	public static String readInputAsString(InputStream is) {
		// A null stream, or a failure before the first line, gives "". A failure partway returns
		// the lines read so far. The stream is not closed here.
		StringBuilder sb = new StringBuilder();
		
        if (is != null) {
        	try {
        		BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	            
	            String line;
	            while ((line = br.readLine()) != null) {
	            	// Every line, including the last, gets "\n", so any non-empty result ends with
	            	// a newline. "\r\n" endings come back as "\n".
	            	sb.append(line).append("\n");
	            }
        	}
            catch(Exception e) {
            	Log.e(FileUtil.class.getSimpleName(), "Error in readFileAsString()", e);
            }
         }
        
        return sb.toString();
	}

	/**
	 * Write file content to disk (to external storage, or to the given absolute path)
	 * 
	 * @param fileName    The file name, including extension. E.g: image.png
	 * @param fileData    The byte array of the file
	 * @param hasFullPath flag to indicate whether param 'fileName' contains full path or a path relative to external storage
	 * @throws ExternalStorageUnavailableException 
	 * 
	 */
	public static void save(String fileName, byte[] fileData, boolean hasFullPath) throws ExternalStorageUnavailableException {
		// Passes null lastModified, so the file keeps its write time. The returned File is
		// discarded.
		save(fileName, fileData, hasFullPath, null);
	}
	
	/**
	 * Write file content to disk (to external storage, or to the given absolute path)
	 * 
	 * @param fileName  The file name, including extension. E.g: image.png
	 * @param fileData  The byte array of the file
	 * @param hasFullPath flag to indicate whether param 'fileName' contains full path or a path relative to external storage
	 * @param lastModified time stamp of the previous file modification. Pass null for using current time 
	 * @see TIMESTAMP_FORMAT
	 * @throws ExternalStorageUnavailableException 
	 * 
	 */
	public static File save(String fileName, byte[] fileData, boolean hasFullPath, String lastModified) throws ExternalStorageUnavailableException {
		// Throws the checked exception when storage is not writable. An IOException is logged and
		// rethrown unchecked.
		File file;
		FileOutputStream fos = null;
		
		try {
			if (!isSdCardAvailableForWrite()) {
				throw new ExternalStorageUnavailableException();
			}
			if (hasFullPath) {
				file = new File(fileName);
			}
			else {
				// The /sdcard directory
				file = new File(Environment.getExternalStorageDirectory(), fileName);
			}
			// Creates any missing parent directories. createNewFile leaves an existing file as it
			// is, so with null fileData an existing file keeps its content and a new file stays
			// empty.
			file.getParentFile().mkdirs();
			file.createNewFile();
			
		    if (fileData != null) {
			    // Opening the stream truncates any existing content before the write.
			    fos = new FileOutputStream(file);
			    fos.write(fileData);
		    	fos.flush();
		    	fos.close();
		    }

		    if (lastModified != null) {
			    try {
			    	// An unparseable timestamp is only printed, and the file keeps its write time.
			    	long lastModifiedMillis = (new SimpleDateFormat(TIMESTAMP_FORMAT)).parse(lastModified).getTime();
			    	file.setLastModified(lastModifiedMillis);
				} catch (ParseException e) {
					e.printStackTrace();
				}
		    }
		}
		catch(IOException e) {
			Log.e(FileUtil.class.getSimpleName(), "Failed to save a file", e);
			throw new RuntimeException(e);
		}
		finally {
			// Only reached with an open stream if write or flush threw. Closing again after a
			// successful close has no effect.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {}
			}
		}
		
		return file;
	}
	
	/**
	 * Checks if external storage is available for read and write
	 * 
	 */
	public static boolean isSdCardAvailableForWrite() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as writable. Read-only and all other states return false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageAvailable = mExternalStorageWriteable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		}
		else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		
		return (mExternalStorageAvailable && mExternalStorageWriteable);
	}
	
	/**
	 * Retrieve file's binary content as a byte array.
	 * 
	 * @param fileNameWithFullPath e.g: /sdcard/images/myImage.jpg
	 * @return byte array containing the file data. Returns null on error
	 */
	public static byte[] readFileAsBytes(String fileNameWithFullPath) {
		// Any failure, including a missing file, returns null rather than throwing.
		byte[] result = null;
		
		try {
			File f = new File(fileNameWithFullPath);
			FileInputStream fin = new FileInputStream(f);
			BufferedInputStream bis = new BufferedInputStream(fin);
			DataInputStream dis = new DataInputStream(bis);
			
			try {
				result = toByteArray(dis);
			} finally {
				dis.close();
			}
		}
		catch(Exception e) {}
		
		return result;
	}
	
	private static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

    private static long copy(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[0x1000]; // 4K
        long total = 0;
        while (true) {
            // A read may fill less than the buffer, so only the r bytes actually read are written.
            // -1 marks the end of the stream.
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }
	
	public static boolean deleteFile(String filePath) {
		boolean deleted = false;
		
		// A null or blank path returns false. So does a missing file or a failed delete.
		if (filePath != null && filePath.trim().length() != 0) {
			File file = new File(filePath);
			if (file.exists()) {
				deleted = file.delete();
			}
		}
		
		return deleted;
	}
	
	/**
	 * Retrieves the image resource ID to be used as an icon of the file
	 * @param type The file type
	 * @return int The drawable resource ID
	 */
	public static int findImageResourceByFileType(String type) {
		int resourceId;
		
		// type must not be null. "doc" matches by prefix (doc, docx), but "xls" only exactly, so
		// "xlsx" gets the default icon.
		if (type.equals("list") || type.equals("folder")) {
			resourceId = R.drawable.folder_full;
		}
		else if (type.equals("pdf")) {
			resourceId = R.drawable.pdf2;
		}
		else if (type.startsWith("doc")) {
			resourceId = R.drawable.word;
		}
		else if (type.equals("xls")) {
			resourceId = R.drawable.excel;
		}
		else if (type.equals("mp3")) {
			resourceId = R.drawable.sound;
		}
		else if (type.equals("mp4")) {
			resourceId = R.drawable.movie_track;
		}
		else {
			resourceId = R.drawable.blog_post;
		}	
		
		return resourceId;
	}
	
}
