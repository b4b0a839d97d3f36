// Part of the stand-in for the game's native library (stubs/native): every JNI function there hands
// its arguments to record(), which prints the callback and keeps it for tests and the start to read.
package gamestub;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class NativeCalls
{
	public static final class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			StringBuilder text = new StringBuilder("native ").append(name).append('(');
			for (int i = 0; i < args.length; i++)
				text.append(i == 0 ? "" : ", ").append(format(args[i]));
			return text.append(')').toString();
		}
	}

	private static final List<Call> s_calls = new ArrayList<Call>();

	public static void record(String name, Object[] args)
	{
		Call call = new Call(name, args);
		System.out.println(call);
		synchronized (s_calls)
		{
			s_calls.add(call);
			s_calls.notifyAll();
		}
	}

	/** A copy of every call so far, oldest first. */
	public static List<Call> all()
	{
		synchronized (s_calls)
		{
			return new ArrayList<Call>(s_calls);
		}
	}

	/** The calls so far whose name ends with the given text. */
	public static List<Call> named(String name)
	{
		List<Call> found = new ArrayList<Call>();
		for (Call call : all())
			if (call.name.endsWith(name))
				found.add(call);
		return found;
	}

	public static void clear()
	{
		synchronized (s_calls)
		{
			s_calls.clear();
		}
	}

	/** Objects whose fields print deeper than this print as their class name and identity hash. */
	private static final int MAX_DEPTH = 2;

	/**
	 * Arrays element by element, objects by their fields when they print nothing of their own. An
	 * object met again inside itself, or past MAX_DEPTH, prints as its class name and identity hash.
	 */
	public static String format(Object value)
	{
		return format(value, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
	}

	/** printing: the arrays and objects that are being printed around this value. */
	private static String format(Object value, Set<Object> printing)
	{
		if (value == null)
			return "null";
		if (value instanceof String)
			return '"' + (String)value + '"';
		if (value instanceof byte[])
		{
			byte[] bytes = (byte[])value;
			StringBuilder text = new StringBuilder("byte[" + bytes.length + "] ");
			boolean printable = true;
			for (byte b : bytes)
				printable &= b >= 32 && b < 127;
			for (int i = 0; i < Math.min(bytes.length, 64); i++)
				text.append(printable ? Character.toString((char)bytes[i]) : String.format("%02x", bytes[i]));
			return text.append(bytes.length > 64 ? "..." : "").toString();
		}
		Class<?> type = value.getClass();
		try
		{
			if (type.getMethod("toString").getDeclaringClass() != Object.class)
				return value.toString();
		}
		catch (NoSuchMethodException e)
		{
		}
		if (printing.size() >= MAX_DEPTH || !printing.add(value))
			return type.getName() + "@" + Integer.toHexString(System.identityHashCode(value));
		try
		{
			return value instanceof Object[] ? formatArray((Object[])value, printing) : formatFields(value, printing);
		}
		finally
		{
			printing.remove(value);
		}
	}

	private static String formatArray(Object[] array, Set<Object> printing)
	{
		StringBuilder text = new StringBuilder("[");
		for (Object item : array)
			text.append(text.length() == 1 ? "" : ", ").append(format(item, printing));
		return text.append(']').toString();
	}

	private static String formatFields(Object value, Set<Object> printing)
	{
		Class<?> type = value.getClass();
		StringBuilder text = new StringBuilder(type.getSimpleName()).append('{');
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Field field : c.getDeclaredFields())
			{
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				try
				{
					field.setAccessible(true);
					Object fieldValue = field.get(value);
					text.append(text.charAt(text.length() - 1) == '{' ? "" : ", ").append(field.getName()).append('=')
						.append(fieldValue != null && fieldValue.getClass().getName().startsWith("com.eltanix") ? String.valueOf(fieldValue) : format(fieldValue, printing));
				}
				catch (Exception e)
				{
				}
			}
		}
		return text.append('}').toString();
	}
}
