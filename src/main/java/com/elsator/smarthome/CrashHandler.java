package com.elsator.smarthome;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches an exception that no thread handled, writes its stack trace to a file in the app's Logs
 * folder (MaApplication.getLogsPath()), then hands it on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static CrashHandler m_instance;

	private Thread.UncaughtExceptionHandler m_defaultHandler;

	private CrashHandler()
	{
	}

	public static synchronized CrashHandler getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new CrashHandler();
		}
		return m_instance;
	}

	/** Becomes the default handler of uncaught exceptions, keeping the previous one to hand on to. */
	public void init(Context context)
	{
		m_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		String strTrace = "thread " + thread.getName() + "\n" + writer.toString();
		Log.e(TAG, strTrace);
		saveCrashLog(strTrace);

		if (m_defaultHandler != null)
		{
			m_defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(String strTrace)
	{
		String strTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(MaApplication.getLogsPath(), "crash_" + strTime + ".log");
		FileWriter fileWriter = null;
		try
		{
			fileWriter = new FileWriter(file);
			fileWriter.write(strTrace);
		}
		catch (IOException e)
		{
			Log.e(TAG, "cannot write " + file);
		}
		finally
		{
			if (fileWriter != null)
			{
				try
				{
					fileWriter.close();
				}
				catch (IOException e)
				{
					Log.e(TAG, "cannot close " + file);
				}
			}
		}
	}
}
