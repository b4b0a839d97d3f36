/*
 * Wraps a RandomAccessFile for reading and writing files under the app's internal files directory,
 * with static helpers to check, create, list and delete entries there. Every path is joined onto
 * that directory by getAbsolutePathInDataDirectory. An instance must be opened before any read,
 * seek or write, and closed afterwards. Errors are logged and swallowed, so failures surface as
 * null, false or zero results rather than exceptions.
 */
package com.eltanix.bf_core.filesystem;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public final class BFSDataFile {

	private static final int READ_BUFFER_SIZE = 16384;
	/**
	 * Caches the absolute files directory on first use of getAbsolutePathInDataDirectory; all
	 * instances share it.
	 */
	private static String m_dataLocation = null;

	private String m_path;
	private RandomAccessFile m_rFile;
	private String m_mode;

	public BFSDataFile() {
		m_path = null;
		m_rFile = null;
		m_mode = "r";
	}

	// ******************************************************************************************
	// Helper functions for BFSDataFile

	public static byte[] readContentsOfFile(String path) {
		// If the file can't be opened, getData's seek fails and the error is caught, so the caller
		// gets null.
		BFSDataFile file = new BFSDataFile();
		file.open(path, "r");
		byte[] data = file.getData();
		file.close();
		return data;
	}

	public static boolean directoryExistsAtPath(String path) {
		File directory = new File(getAbsolutePathInDataDirectory(path));
		return (directory.exists() && directory.isDirectory());
	}

	public static boolean createDirectoryAtPath(String path) {
		boolean success = false;

		File directory = new File(getAbsolutePathInDataDirectory(path));
		if (directory.exists() && directory.isDirectory()) {
			success = true;
		} else if (directory.exists() && !directory.isDirectory()) {
			BFSDebug.w("BFSDataFile.createDirectoryAtPath: Unable to create directory, a file already exists with the same name: " + path);
			success = false;
		} else {
			success = directory.mkdirs();
		}

		return success;
	}

	public static String[] getFilesInDirectoryAtPath(String path) {
		String[] files = null;
		ArrayList<String> fileList = new ArrayList<String>();

		File directory = new File(getAbsolutePathInDataDirectory(path));
		if (directory.exists()) {
			// Recurses into subdirectories, so nested files are listed but directories are not.
			// Entries are absolute paths because the File was built from one.
			listAllFiles(directory, fileList);
		}
		
		final int fileCount = fileList.size();
		// An empty or missing directory yields null rather than an empty array.
		if(fileCount > 0) {
			files = new String[fileCount];
			fileList.toArray(files);
		}

		return files;
	}

	public static boolean deletFileAtPath(String path) {
		boolean success = false;

		File file = new File(getAbsolutePathInDataDirectory(path));
		if (!file.exists()) {
			success = true;
		} else if (file.exists() && file.isDirectory()) {
			BFSDebug.w("BFSFiles.deletFileAtPath: Unable to delete file, the provided path is a directory: " + path);
			success = false;
		} else {
			success = file.delete();
		}
		return success;
	}

	// ******************************************************************************************
	// Helper functions for this class

	private static void listAllFiles(File directory, ArrayList<String> listOfFiles) {
		File[] files = directory.listFiles();
		// listFiles returns null on an I/O error or for a non-directory; that case counts as
		// having no children.
		int numFiles = files == null ? 0 : files.length;

		for (int i = 0; i < numFiles; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				listAllFiles(file, listOfFiles);
			} else {
				listOfFiles.add(file.getPath());
			}
		}
	}
	
	public void open(String path, String fileMode) {
		m_path = path;
		m_mode = fileMode;

		try {
			final File file = new File(getAbsolutePathInDataDirectory(m_path));
	
			// If the file doesn't exist and the open mode is write-able then create the new file
			if (!file.exists()) {
				// Only modes containing w create a missing file. In mode r, a missing file makes
				// the RandomAccessFile constructor throw, and that exception is logged below.
				if (m_mode.contains("w")) {
					file.createNewFile();
				} else {
					BFSDebug.w("BFSDataFile.open: Unable to open file, file not found.");
				}
			}

			m_rFile = new RandomAccessFile(file, m_mode);
		} catch (Exception ex) {
			BFSDebug.e("BFSDataFile.open", ex);
		}
	}

	public void close() {
		if (m_rFile != null) {
			try {
				m_rFile.close();
			} catch (Exception ex) {
				// Don't care.
			}
			m_rFile = null;
		}
	}

	public boolean seek(int location) {
		boolean success = false;
		try {
			m_rFile.seek(location);
			success = true;
		} catch (Exception ex) {
			BFSDebug.e("BFSDataFile.seek", ex);
			success = false;
		}
		return success;
	}

	public byte[] read(int bytesToRead) {
		byte[] data = null;
		try {
			// Clamps the request to the bytes left after the file pointer. With length 100 and
			// pointer 90, a request for 20 reads 10.
			bytesToRead = Math.min(bytesToRead, (int) (m_rFile.length() - m_rFile.getFilePointer()));
			data = new byte[bytesToRead];
			m_rFile.read(data, 0, bytesToRead);
		} catch (Exception ex) {
			BFSDebug.e("BFSDataFile.read", ex);
		}
		return data;
	}

	public void flush() {

	}

	public byte[] getData() {
		byte[] data = null;
		try {
			// The rewind is needed because readAllOfFile reads from the current pointer but counts
			// down from the full length.
			m_rFile.seek(0);
			data = readAllOfFile(m_rFile);
		} catch (Exception ex) {
			BFSDebug.e("BFSDataFile.getData", ex);
			data = null;
		}
		return data;
	}

	public int getSize() {
		int size = 0;
		try {
			if (m_rFile != null) {
				size = (int) m_rFile.length();
			}
		} catch (Exception ex) {
			BFSDebug.e("BFSDataFile.getSize", ex);
		}
		return size;
	}

	public void setData(byte[] data) {
		try {
			// Truncating first lets the new data replace the whole file, so no tail of older,
			// longer content is left.
			m_rFile.setLength(0);
			m_rFile.seek(0);
			m_rFile.write(data, 0, data.length);
		} catch (Exception ex) {
			BFSDebug.e("BFSDataFile.setData", ex);
		}
	}
	
	public void appendData(byte[] data, int offset, int length) {
		try {
			// Moving to the end makes writes append regardless of earlier seeks or reads.
			m_rFile.seek(m_rFile.length());
			m_rFile.write(data, offset, length);
		} catch (Exception ex) {
			BFSDebug.e("BFSDataFile.appendData", ex);
		}
	}

	public void appendData(byte[] data) {
		appendData(data, 0, data.length);
	}

	public void truncate() {
		try {
			m_rFile.setLength(0);
		} catch (Exception ex) {
			BFSDebug.e("BFSDataFile", ex);
		}
	}

	public static String getAbsolutePathInDataDirectory(String path) {
		if (m_dataLocation == null) {
			m_dataLocation = ApplicationContext.getMainApplicationInstance().getFilesDir().getAbsolutePath();
		}
		// Plain concatenation adds no separator, so path should begin with one: "/saves/a.dat"
		// becomes "<filesDir>/saves/a.dat".
		return m_dataLocation.concat(path);
	}

	static private byte[] readAllOfFile(RandomAccessFile file) throws IOException {
		ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream();
		
		long bytesRemaining = 0;
		byte[] buffer = new byte[READ_BUFFER_SIZE];
		int bytesRead = 0;
		
		bytesRemaining = file.length();
		// Reads in 16384-byte chunks until the length is used up; a 40000-byte file takes reads of
		// 16384, 16384 and 7232.
		while (bytesRemaining > 0) {
			bytesRead = file.read(buffer);
			if (bytesRead > 0) {
				
				outputStream.write(buffer, 0, bytesRead);
				bytesRemaining -= bytesRead;
			}
			// The -1 check ends the loop if the end of file comes before the counted length, as
			// when reading starts past offset zero.
			if(bytesRemaining <= 0 || bytesRead == -1) {
				// Exit the loop
				break;
			}
		}
		byte[] returnData = outputStream.toByteArray();
		try {
			outputStream.close();
		}
		catch(Exception ex) {
			// do nothing.
		}
		return returnData;
	}
}
