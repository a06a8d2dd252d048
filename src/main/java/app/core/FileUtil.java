/*
 * Stores and loads text files in the app's private internal storage through the Context file APIs.
 * Failures come back as return values instead of exceptions, so callers can use a file as a
 * write-then-read cache.
 */
package app.core;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtil {
	
	public static boolean deleteFile(Context context, String fileName){
		// Returns true when the file is absent, so a caller can treat nothing to delete as
		// success.
		if(context.getFileStreamPath(fileName).exists()){
			return context.deleteFile(fileName);
		}
		return true;
	}
	
	// Returns null if the file cannot be opened; on a read error returns what was read so far
	public static String readFile(Context context, String fileName){
		String str="";
		StringBuffer buf=new StringBuffer();
		InputStreamReader reader;
		char[] inputBuffer;
		try{
		      FileInputStream is = context.openFileInput(fileName);
		      reader = new InputStreamReader(is);
		      inputBuffer= new char[8192];
		    }catch(IOException e){
		      	e.printStackTrace();
		      	return null;
		    }
		try (reader) {
			  int charRead;
			  // read returns -1 at end of stream, which ends the loop, and each pass appends up to
			  // 8192 chars.
			  while ((charRead=reader.read(inputBuffer))>0) {
			      buf.append(inputBuffer,0,charRead);
			      str=buf.toString();
			  }
		    }catch(IOException e){
		      	e.printStackTrace();
		      	
		    }
		return str;
	}
	
	public static boolean writeFile(Context context, String fileName, String data){
		
		boolean status = false;
		
		try
		{
		      // MODE_PRIVATE replaces any earlier content, and status becomes true only once the
		      // writer closes without an exception.
		      FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		      try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos)) {
		      	outputStreamWriter.write(data);
		      }
		      status = true;
		}
		catch(Exception ex)
		{
		      ex.printStackTrace();
		}
		return status;
		
	}

}
