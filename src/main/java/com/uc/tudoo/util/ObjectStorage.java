/*
 * Saves and loads one object per file with Java serialization in the app's private files area,
 * using BaseApplication.getInstance() as the Context. Both methods print and swallow errors:
 * saveObject reports failure as false, loadObject as null.
 */
package com.uc.tudoo.util;

import android.content.Context;

import com.uc.tudoo.common.BaseApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStorage {
	/**
	 * MODE_PRIVATE replaces any existing file of that name; a non-serializable obj makes
	 * writeObject throw, so the result is false.
	 */
	public static final boolean saveObject(String fileName, Object obj){
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean saved = false;
		try {
			fos = BaseApplication.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				if(fos != null)
					fos.close();
				if(oos != null)
					oos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return saved;
	}
	
	/**
	 * A null result can mean a missing or unreadable file or a stored null; callers must cast to
	 * the saved type.
	 */
	public static final Object loadObject(String fileName){
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object obj = null;
		try {
			fis = BaseApplication.getInstance().openFileInput(fileName);
			ois = new ObjectInputStream(fis);
			obj = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				if(fis != null)
					fis.close();
				if(ois != null)
					ois.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return obj;
	}
}
