// The start: Android starts the application and its activity (on Robolectric, with the real
// manifest, resources and assets), then the script plays the part of the game's native code. It
// reads one call a line from the file in the system property "script" (README), prints each
// return value and, through NativeCalls, each native callback as it arrives.
//
//   [name =] new com.x.Class(args)         create an object, also through a private constructor
//   [name =] com.x.Class.method(args)      call a static method
//   [name =] name.method(args)             call a method of a kept object
//   args: "text" (also for byte[] as UTF-8), 12, 1.5, true, false, null, ["a", "b"], a kept name,
//         activity, app
//   wait MS | pause | resume | stop | start | url URL     what the device does
//   serve FOLDER PORT                      a web server on 127.0.0.1 for the files of a folder
// A call that reaches a class, a class loader, reflection or the host's own classes is refused
// (gameClass). An error in a line is printed after "!" and the script goes on.
package gamestub;


import com.eltanix.android.dragonvale2.BFUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	private final Map<String, Object> m_kept = new HashMap<String, Object>();
	private ActivityController<BFUnityActivity> m_activity;

	@Test
	public void start() throws Exception
	{
		m_activity = Device.launch();
		m_kept.put("activity", m_activity.get());
		m_kept.put("app", RuntimeEnvironment.getApplication());
		BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("script")));
		for (String line; (line = reader.readLine()) != null; )
		{
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			System.out.println("> " + line);
			try
			{
				run(line);
			}
			catch (InvocationTargetException e)
			{
				System.out.println("! " + e.getCause());
			}
			catch (Throwable e)
			{
				System.out.println("! " + e);
			}
			Device.settle();
		}
		reader.close();
	}

	private void run(String line) throws Exception
	{
		String[] words = line.split("\\s+", 2);
		switch (words[0])
		{
		case "wait": Device.passTime(Long.parseLong(words[1])); return;
		case "pause": m_activity.pause(); return;
		case "resume": m_activity.resume(); return;
		case "stop": m_activity.stop(); return;
		case "start": m_activity.restart(); return;
		case "url": Device.openUrl(m_activity, words[1]); return;
		case "serve": System.out.println("= " + WebServer.serve(words[1].split("\\s+")[0], Integer.parseInt(words[1].split("\\s+")[1]))); return;
		}

		String name = null;
		int equals = line.indexOf('=');
		int paren = line.indexOf('(');
		if (equals > 0 && equals < paren)
		{
			name = line.substring(0, equals).trim();
			line = line.substring(equals + 1).trim();
			paren = line.indexOf('(');
		}
		List<Object> args = new Parser(line.substring(paren + 1, line.lastIndexOf(')'))).list(')');
		for (Object arg : args)
			allowed(arg);
		String target = line.substring(0, paren).trim();
		Object result;
		if (target.startsWith("new "))
		{
			result = create(gameClass(target.substring(4).trim()), args);
		}
		else
		{
			int dot = target.lastIndexOf('.');
			String owner = target.substring(0, dot);
			Object object = m_kept.get(owner);
			result = call(object != null ? allowed(object).getClass() : gameClass(owner), object, target.substring(dot + 1), args);
		}
		if (result != Void.TYPE)
			System.out.println("= " + NativeCalls.format(allowed(result)));
		if (name != null)
			m_kept.put(name, result);
	}

	/**
	 * The game calls the program's classes and Android's and Java's, not the host's, and it reaches
	 * no class, class loader or reflection: only a test may, e.g., pay at the store.
	 */
	private static Class<?> gameClass(String name) throws ClassNotFoundException
	{
		Class<?> type = Class.forName(name, false, GameStart.class.getClassLoader());
		if (refused(type))
			throw new IllegalArgumentException(name + " is refused: the game doesn't call it");
		return type;
	}

	/** The value, unless it is one that the game doesn't reach (see gameClass). */
	private static Object allowed(Object value)
	{
		if (value != null && refused(value.getClass()))
			throw new IllegalArgumentException("refused: the game doesn't reach a value of " + value.getClass().getName());
		return value;
	}

	private static boolean refused(Class<?> type)
	{
		while (type.isArray())
			type = type.getComponentType();
		String name = type.getName();
		return type == Class.class || ClassLoader.class.isAssignableFrom(type) || name.startsWith("java.lang.reflect.")
			|| name.startsWith("java.lang.invoke.") || name.startsWith("gamestub.");
	}

	private static Object create(Class<?> type, List<Object> args) throws Exception
	{
		for (boolean loose : new boolean[] { false, true })
		{
			for (Constructor<?> constructor : type.getDeclaredConstructors())
			{
				Object[] values = fit(constructor.getParameterTypes(), args, loose);
				if (values != null)
					return accessible(constructor).newInstance(values);
			}
		}
		throw new NoSuchMethodException("no constructor of " + type.getName() + " takes " + args);
	}

	private static Object call(Class<?> type, Object object, String name, List<Object> args) throws Exception
	{
		for (boolean loose : new boolean[] { false, true })
		{
			for (Class<?> c = type; c != null; c = c.getSuperclass())
			{
				for (Method method : c.getDeclaredMethods())
				{
					Object[] values = method.getName().equals(name) ? fit(method.getParameterTypes(), args, loose) : null;
					if (values != null)
					{
						Object result = accessible(method).invoke(object, values);
						return method.getReturnType() == void.class ? Void.TYPE : result;
					}
				}
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name + " taking " + args);
	}

	private static <T extends AccessibleObject> T accessible(T member)
	{
		member.setAccessible(true);
		return member;
	}

	/** The arguments converted to the parameter types, or null when they don't fit; loose: text for bytes. */
	private static Object[] fit(Class<?>[] types, List<Object> args, boolean loose)
	{
		if (types.length != args.size())
			return null;
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++)
		{
			Object arg = args.get(i);
			Class<?> type = types[i];
			if (arg instanceof Number && !(arg instanceof Double) && (type == long.class || type == Long.class))
				values[i] = ((Number)arg).longValue();
			else if (arg instanceof Number && !(arg instanceof Double) && (type == int.class || type == Integer.class))
				values[i] = ((Number)arg).intValue();
			else if (arg instanceof Number && (type == float.class || type == Float.class))
				values[i] = ((Number)arg).floatValue();
			else if (arg instanceof Number && (type == double.class || type == Double.class))
				values[i] = ((Number)arg).doubleValue();
			else if (arg instanceof Boolean && type == boolean.class)
				values[i] = arg;
			else if (arg == null ? !type.isPrimitive() : type.isInstance(arg))
				values[i] = arg;
			else if (loose && arg instanceof String && type == byte[].class)
				values[i] = ((String)arg).getBytes(java.nio.charset.StandardCharsets.UTF_8);
			else if (arg instanceof List && type == String[].class)
				values[i] = ((List<?>)arg).toArray(new String[0]);
			else
				return null;
		}
		return values;
	}

	/** Reads an argument list: literals, string arrays and kept names. */
	private class Parser
	{
		private final String m_text;
		private int m_at = 0;

		Parser(String text)
		{
			m_text = text + ")";
		}

		List<Object> list(char end)
		{
			List<Object> values = new ArrayList<Object>();
			skip();
			while (m_text.charAt(m_at) != end)
			{
				values.add(value());
				skip();
				if (m_text.charAt(m_at) == ',')
				{
					m_at++;
					skip();
				}
			}
			m_at++;
			return values;
		}

		private Object value()
		{
			char c = m_text.charAt(m_at);
			if (c == '"')
			{
				StringBuilder text = new StringBuilder();
				for (m_at++; m_text.charAt(m_at) != '"'; m_at++)
					text.append(m_text.charAt(m_at) == '\\' ? m_text.charAt(++m_at) : m_text.charAt(m_at));
				m_at++;
				return text.toString();
			}
			if (c == '[')
			{
				m_at++;
				return list(']');
			}
			int start = m_at;
			while (",)] ".indexOf(m_text.charAt(m_at)) < 0)
				m_at++;
			String word = m_text.substring(start, m_at);
			if (word.equals("null"))
				return null;
			if (word.equals("true") || word.equals("false"))
				return Boolean.valueOf(word);
			if (word.matches("-?\\d+"))
				return Long.valueOf(word);
			if (word.matches("-?\\d*\\.\\d+"))
				return Double.valueOf(word);
			if (!m_kept.containsKey(word))
				throw new IllegalArgumentException("unknown name " + word);
			return m_kept.get(word);
		}

		private void skip()
		{
			while (m_text.charAt(m_at) == ' ')
				m_at++;
		}
	}
}
