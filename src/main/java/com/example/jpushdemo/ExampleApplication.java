/*
 * Sets up app-wide state when the process starts: it loads one warning sound into a shared
 * SoundPool, and on first launch it copies a bundled raw text resource into the
 * "compensatetempinfo" preference. Two static lookups turn list positions into one of three fixed
 * values or into a raw sound resource id, for callers elsewhere.
 */
package com.example.jpushdemo;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import asww.utils.SharedPreferencesUitls;
import asww.xuxubao.R;

import java.util.Scanner;

public class ExampleApplication extends Application {
	 private static final String TAG = "JPush";
	 
	 public static SoundPool sound,sound1;
	 public static int soundId,soundId1;
	 
	 // 单个循环
	 public static final int LOOPNUM = 1;
	 /**
	  * Read only through choseTime, so only positions 0 to 2 are valid; any other index throws
	  * ArrayIndexOutOfBoundsException.
	  */
	 private static int[] time = {10000,30000,60000};

	  @Override
	  public void onCreate() {
		  Log.d(TAG, "[ExampleApplication] onCreate");
		  super.onCreate();
		  // At most 3 sounds from this pool can play at the same time.
		  sound = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		  soundId = sound.load(getApplicationContext(), R.raw.warning, LOOPNUM);
		  // 体温模式：首次启动时写入内置的模式数据
		  if ("".equals(SharedPreferencesUitls.getString(this, "compensatetempinfo", ""))) {
			  // The "\A" delimiter makes the Scanner return the whole stream as one token; an
			  // empty resource would make next() throw NoSuchElementException.
			  SharedPreferencesUitls.saveString(this, "compensatetempinfo",
					  new Scanner(getResources().openRawResource(R.raw.compensatetempinfo), "UTF-8").useDelimiter("\\A").next());
		  }
	  }
	  
	  public static int choseTime(int position){
		  return time[position];
	  }

	  
	  /**
	   * Positions 0 to 6 map to raw sound resources; any other position falls to default and
	   * returns 0, which is not a resource id.
	   */
	  public static int chooseMusic(int position){
		  int music = 0;
		  switch (position) {
		case 0:
			music = R.raw.baobaodechengnuo;
			break;
		  case 1:
			music = R.raw.baobaokule;
			break;
		  case 2:
			music = R.raw.baobaoxiaole;
			break;
		  case 3:
			music = R.raw.warning;
			break;
		  case 4:
			music = R.raw.warning2;
			break;
		  case 5:
			music = R.raw.wuzhige;
			break;
		  case 6:
			music = R.raw.xiaobaitu;
			break;

		default:
			break;
		  }
		  return music;
	  }
 
}
