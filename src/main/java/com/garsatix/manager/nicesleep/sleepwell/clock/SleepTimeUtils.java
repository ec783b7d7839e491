/*
 * Static helpers for a sleep reminder: typed reads and writes to the private preferences file
 * named "time", a calculation that turns a chosen bedtime into hour and minute reminder text,
 * readers for resources, assets and raw files, and random numbers and strings. The class holds no
 * fields, and every preference method opens that same file, so keys of all types share one
 * namespace. saveSleepCountdown builds on saveString, storing its text under "notify_hour" and
 * "notify_minute", where getSavedString can read it back. The resource and file readers take their
 * context from MyApplication.getAppContext() rather than a parameter, and the random string
 * helpers all funnel into randomStringFromChars.
 */
package com.garsatix.manager.nicesleep.sleepwell.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.time.to.sleep.tool.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class SleepTimeUtils{
	
	/**
	 * 保存int数据
	 * @param context
	 * @param key
	 * @param vaules
	 */
	public static void saveInt(Context context,String key,int vaules){
		// commit writes synchronously and returns whether it succeeded, but the result is ignored
		// here; saveHour and saveMinute behave exactly the same way.
		SharedPreferences preferences = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		preferences.edit().putInt(key, vaules).commit();
	}
	
	public static int getSavedHour(Context context,String key){
		SharedPreferences preferences = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		// 22 is returned only when the key was never stored; because all helpers share one file,
		// reading with getInt a key that was saved as a boolean or string throws
		// ClassCastException.
		int hour = preferences.getInt(key, 22);
		return hour;
	}
	
	public static int getSavedTime(Context context,String key){
		SharedPreferences preferences = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		// 61 marks a bedtime that has not been set yet
		int time = preferences.getInt(key, 61);
		return time;
	}
	
	public static void saveBoolean(Context context,String key,boolean vaules){
		SharedPreferences preferences = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		preferences.edit().putBoolean(key, vaules).commit();
	}
	
	public static boolean getSavedBoolean(Context context,String key){
		SharedPreferences preferences = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		boolean isChoose = preferences.getBoolean(key, false);
		return isChoose;
	}
	
	public static void saveHour(Context context,String key,int vaules){
		SharedPreferences preferences = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		preferences.edit().putInt(key, vaules).commit();
	}
	
	public static int getSavedMinute(Context context,String key){
		SharedPreferences preferences = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		// Defaults to 15 when absent, so a caller reading an unset hour and minute through these
		// two methods gets 22 and 15.
		int minute = preferences.getInt(key, 15);
		return minute;
	}
	
	public static void saveMinute(Context context,String key,int vaules){
		SharedPreferences preferences = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		preferences.edit().putInt(key, vaules).commit();
	}
	
	/**
	 * 获得保存的int数据
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getSavedInt(Context context,String key){
		SharedPreferences preferences = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		// The fallback here is 1, not 0, so a missing key cannot be told apart from a stored 1.
		return preferences.getInt(key, 1);
		
	}
	
	/**
	 * 保存String数据
	 * @param context
	 * @param key
	 * @param vaules
	 */
	public static void saveString(Context context,String key,String vaules){
		SharedPreferences preferences = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		preferences.edit().putString(key, vaules).commit();
	}
	
	/**
	 * 得到保存的String数据
	 * @param context
	 * @param key
	 * @param defaulVaules
	 * @return
	 */
	public static String getSavedString(Context context,String key,String defaulVaules){
		SharedPreferences preferences = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		// defaulVaules comes back only when the key is absent; a stored value, even an empty
		// string, wins.
		return preferences.getString(key, defaulVaules);
		
	}
	
	/**
	 * 保存距离入睡的时间
	 * @param context
	 * @param hour
	 * @param minute
	 * @param second
	 */
	public static void saveSleepCountdown(Context context,int hour,int minute,int second){
		
		// Calendar starts at the current instant and the set calls below replace only year through
		// second, so the current milliseconds stay in the target time.
		Calendar calendar1 = Calendar.getInstance();
		int year = calendar1.get(Calendar.YEAR);
		int month = calendar1.get(Calendar.MONTH);
		int date = calendar1.get(Calendar.DAY_OF_MONTH);
		
		int hour_24 = calendar1.get(Calendar.HOUR_OF_DAY);
		
		// First guess at the day: if the current hour is already past the target hour the target
		// is tomorrow, otherwise today. An equal hour stays today even when the minutes have
		// passed: at 22:40 with a 22:15 target this yields today's 22:15, 25 minutes back.
		// Calendar is lenient by default, so date+1 at month end rolls into the next month.
		if (hour_24 > hour) {
			calendar1.set(year, month, date+1, hour, minute, second);
			Log.e("tag", "11111");
		}else{
			calendar1.set(year, month, date, hour, minute, second);
			Log.e("tag", "2222");
		}
		
		
		Log.e("tag", "year:"+year+":month:"+month+":date:"+date+":hour:"+hour+":minute:"+minute);
		
		//目标时间
		long desTimeMillis = calendar1.getTimeInMillis();
		
		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy 年 MM 月 dd 日 E HH 点 mm 分 ss 秒");
		Log.e("tag", "目标时间===================="+"format:"+simpleDateFormat1.format(desTimeMillis));
		
		//当前系统当前时间
		long currentTimeMillis = System.currentTimeMillis();
		Log.e("tag", "当前时间===================="+"format:"+simpleDateFormat1.format(currentTimeMillis));
		
		//目标时间-当前时间
		long time_diff = desTimeMillis-currentTimeMillis;
		Log.e("tag", "时间差值："+time_diff);
		
		// A gap of 16 hours or more means the first guess put the target on the wrong side of now,
		// so the bedtime is treated as one already missed. At 23:30 with a 22:00 target the guess
		// is tomorrow 22:00, 22.5 hours ahead, which lands here.
		if (Math.abs(time_diff) >=16*60*60*1000) {
			
			if (hour_24 > hour) {
				// Moves the target back to today: at 23:30 that is 22:00, 1.5 hours ago, giving
				// div_value 1 and div_minute 30 with the not-asleep text.
				calendar1.set(year, month, date, hour, minute, second);
				long desTimeMillis1 = calendar1.getTimeInMillis();
				long abs_value = Math.abs(desTimeMillis1-currentTimeMillis);
				// Integer division truncates, so seconds are dropped and the minute part is always
				// 0 to 59.
				long div_value = abs_value/(60*60*1000);
				long div_minute = (abs_value-div_value*60*60*1000)/(60*1000);
				Log.e("tag","====div_value:"+div_value+":div_minute:"+div_minute);
				
				saveString(context, "notify_hour", div_value+context.getResources().getString(R.string.hour));
				saveString(context, "notify_minute", div_minute+" "+context.getResources().getString(R.string.notify_no_sleep_minute));
			}else{
				// Here the target is still today and at least 16 hours away, so the bedtime missed
				// is yesterday's: a day less the gap. At 01:00 with a 22:00 target it stores 3 hours.
				long diff_value = 24*60*60*1000-time_diff;
				long div_value = diff_value/(60*60*1000);
				long div_minute = (diff_value-div_value*60*60*1000)/(60*1000);
				Log.e("tag","====div_value:"+div_value+":div_minute:"+div_minute);
				
				saveString(context, "notify_hour", div_value+context.getResources().getString(R.string.hour));
				saveString(context, "notify_minute", div_minute+" "+context.getResources().getString(R.string.notify_no_sleep_minute));
			}
			
		}else{
			// Under 16 hours the first guess stands. At 21:00 with a 22:15 target the difference
			// is 4,500,000 ms, which yields 1 hour and 15 minutes.
			long abs_value = Math.abs(time_diff);
			long div_value = abs_value/(60*60*1000);
			long div_minute = (abs_value-div_value*60*60*1000)/(60*1000);
			Log.e("tag","-----div_value:"+div_value+":div_minute:"+div_minute);
			// Only the sign picks the minute text. At 23:00 with a 07:00 target the guess is
			// tomorrow 07:00, 8 hours ahead, so the go-to-sleep text is stored with 8 hours and 0
			// minutes.
			if (time_diff < 0) {
				//当前时间大于目标时间，即已经过了睡觉的时间
				saveString(context, "notify_hour", div_value+context.getResources().getString(R.string.hour));
				saveString(context, "notify_minute", div_minute+" "+context.getResources().getString(R.string.notify_no_sleep_minute));
			}else{
				//当前时间小于目标时间
				saveString(context, "notify_hour", div_value+context.getResources().getString(R.string.hour));
				saveString(context, "notify_minute", div_minute+" "+context.getResources().getString(R.string.notify_go_sleep_minute));
			}
		}
	}
	
	
	
	// -----------------------------------------资源方法----------------------------------------/
	
	public static Resources getAppResources(){
		// These resource helpers need no Context argument; each call looks up Resources again from
		// the application context.
		return MyApplication.getAppContext().getResources();
	}
	
	public static String getResString(int resId){
		return MyApplication.getAppContext().getResources().getString(resId);
	}
	
	public static String[] getResStringArray(int resId){
		return MyApplication.getAppContext().getResources().getStringArray(resId);
	}
	
	public static Drawable getResDrawable(int resId){
		return MyApplication.getAppContext().getResources().getDrawable(resId);
	}
	
	public static int getResColor(int resId){
		return MyApplication.getAppContext().getResources().getColor(resId);
	}
	
	public static int getResDimenPixelSize(int resId){
		return MyApplication.getAppContext().getResources().getDimensionPixelSize(resId);
	}
	
	/**
	 * 读取 assets 中的内容
	 * @param fileName 文件名，包含后缀名
	 */
	public static String readAssetText(String fileName){
		// A null or empty name returns null, the same result as a read failure, so callers cannot
		// tell the two cases apart.
		if(TextUtils.isEmpty(fileName)){
			
			return null;
		}
		
		StringBuilder builder = new StringBuilder();
		InputStreamReader is = null;
		try{
			is = new InputStreamReader(MyApplication.getAppContext().getResources().getAssets().open(fileName));
			BufferedReader br = new BufferedReader(is);
			String nextLine;
			// readLine strips line terminators and nothing is appended between lines, so a file
			// containing "a", newline, "b" comes back as "ab".
			while((nextLine = br.readLine()) != null){
				builder.append(nextLine);
			}
			return builder.toString();

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally{
			// Closing the InputStreamReader also closes the asset stream it wraps; the
			// BufferedReader holds no other resource.
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static List<String> readAssetLines(String fileName){
		if(TextUtils.isEmpty(fileName)){
			return null;
		}
		
		InputStreamReader is = null;
		List<String> strLines = new ArrayList<String>();
		try{
			is = new InputStreamReader(MyApplication.getAppContext().getResources().getAssets().open(fileName));
			BufferedReader br = new BufferedReader(is);
			String nextLine;
			while((nextLine = br.readLine()) != null){
				strLines.add(nextLine);
			}
			// Closing br also closes is, so the second close in finally has no effect, as
			// Closeable specifies for an already closed stream.
			br.close();
			return strLines;

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static String readRawText(int rawId){
		StringBuilder builder = new StringBuilder();
		InputStreamReader is = null;
		try{
			is = new InputStreamReader(MyApplication.getAppContext().getResources().openRawResource(rawId)); 
			BufferedReader br = new BufferedReader(is); 
			String nextLine; 
			while((nextLine = br.readLine()) != null){ 
				builder.append(nextLine); 
			} 
			return builder.toString();

		}catch(IOException e){
			e.printStackTrace(); 
			return null;

		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
	}
	
	public static List<String> readRawLines(int rawId){
		List<String> strLines = new ArrayList<String>();
		InputStreamReader is = null;
		try{
			is = new InputStreamReader(MyApplication.getAppContext().getResources().openRawResource(rawId)); 
			BufferedReader br = new BufferedReader(is); 
			String nextLine; 
			while((nextLine = br.readLine()) != null){ 
				strLines.add(nextLine); 
			}
			br.close();
			return strLines;

		}catch(IOException e){
			e.printStackTrace(); 
			return null;

		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
	}
	
	
	// -------------------------------------------------数字------------------------------------------/
	
	public static boolean randomBoolean(){
		// A new Random is created on each call; no generator state carries over between calls.
		return new Random().nextBoolean();
	}
	
	/**
	 * 获得一个指定最大值的随机数 [0,max]，包括max
	 * @param max   随机数的最大值
	 * @return
	 */
	public static int randomIntInclusive(int max){
		// A negative max makes nextInt throw IllegalArgumentException; max equal to
		// Integer.MAX_VALUE overflows max + 1 to a negative value and throws too.
		return new Random().nextInt(max + 1);
	}
	
	/**
	 * 获得一个指定范围的随机数  [0,maxExclusive)，注意: 不包括maxExclusive，一般写成max
	 * @param maxExclusive
	 * @return
	 */
	public static int randomInt(int maxExclusive){
		// maxExclusive must be positive, otherwise nextInt throws IllegalArgumentException.
		return new Random().nextInt(maxExclusive);
	}
	
	/**
	 * 获得一个指定范围的随机数  [minInclusive,maxInclusive]，包括 maxInclusive
	 * @param minInclusive     随机数最小值
	 * @param maxInclusive     随机数最大值
	 * @return
	 */
	public static int randomIntInRange(int minInclusive, int maxInclusive){
		// For (5, 8) the range is 3, nextInt(4) gives 0 to 3, and the result is 5 to 8. When min
		// equals max, min is returned without creating a Random.
		int range = maxInclusive - minInclusive;
		if(range < 0){
			throw new IllegalArgumentException("max should greater than min");
		}
		if(range == 0){
			return minInclusive;
		}
		return minInclusive + new Random().nextInt(range + 1);
	}
	
	/**
	 * 产生参数长度的随机数字
	 */
	public static String randomDigits(int length){
		return randomStringFrom("0123456789", length);
	}

	
	/**
	 * 产生参数长度的随机小写字母
	 * @param length
	 * @return
	 */
	public static String randomLowercase(int length) {
		return randomStringFrom("abcdefghijklmnopqrstuvwxyz", length);
	}
	
	/**
	 * 产生参数长度的随机大写字母
	 * @param length
	 * @return
	 */
	public static String randomUppercase(int length) {
		return randomStringFrom("ABCDEFGHIJKLMNOPQRSTUVWXYZ", length);
	}
	
	/**
	 * 产生参数长度的随机字母
	 * @param length
	 * @return
	 */
	public static String randomLetters(int length) {
		return randomStringFrom("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", length);
	}
	
	/**
	 * 产生参数长度的随机字符串（数字+字母）
	 * @param length
	 * @return
	 */
	public static String randomAlphanumeric(int length) {
		return randomStringFrom("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", length);
	}
	
	/**
	 * 从参数字符串中随机获得参数长度的字符串，如：从 abcdefg 中随机获得三个字符，返回结果如： bfg
	 * @param fromStr   为null时抛出空指针异常，为空时抛出非法参数异常
	 * @param length
	 * @return
	 */
	public static String randomStringFrom(String fromStr, int length){
		// The explicit check supplies a message before toCharArray is called; an empty string
		// passes here and is rejected below as a zero-length array.
		if(fromStr == null){
			throw new NullPointerException("source can not be null");
		}
		return randomStringFromChars(fromStr.toCharArray(), length);
	}
	
	/**
	 * 从参数字符数组中随机获得参数长度的字符串，若 fromChars 数组中元素有重复，如：<br>
	 * char[] chars = {'a','b','b','b','b','b','c','d','e'};<br>
	 * 则随机生成的字符串中在某些位上有b的可能性比较大
	 * @param fromChars   为null时抛出空指针异常，为空时抛出非法参数异常
	 * @param length
	 * @return
	 */
	public static String randomStringFromChars(char[] fromChars, int length){
		if(fromChars == null){
			throw new NullPointerException("source can not be null");
		}else if(fromChars.length == 0){
			throw new IllegalArgumentException("source length must be positive");
		}else if(length < 0){
			throw new IllegalArgumentException("length can not be negative");
		}
		
		// Each position draws an index uniformly and independently, so characters can repeat;
		// randomDigits(4) picks four indexes in 0 to 9, and length 0 returns an empty string.
		StringBuilder builder = new StringBuilder(length);
		Random random = new Random();
		for(int i = 0; i < length; i++){
			builder.append(fromChars[random.nextInt(fromChars.length)]);
		}
		return builder.toString();
	}
	
	public static boolean isFileValidForId(int folder, File file){
		return false;
	}
	
	public static boolean isFileValidForName(String foldername, File file){
		return false;
	}
}
