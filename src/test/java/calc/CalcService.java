/*
 * A small JAX-WS SOAP service that the tests publish on a local HTTP server and then generate
 * wrappers for. Its operations take and return ints, lists of Integer, strings, a bean holding an
 * enum, a list and bytes, byte arrays, an enum, and an IN OUT Holder. The start method binds to
 * port 0, so the system picks a free port, and callers read the real port back from the server it
 * returns.
 */
package calc;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Holder;

import com.sun.net.httpserver.HttpServer;

/** The local SOAP service that the tests generate wrappers for. */
@WebService(serviceName = "CalcService")
public class CalcService {

	public enum Color { RED, GREEN, BLUE }

	/**
	 * Its public fields are the bean's properties; tags starts as an empty list rather than null.
	 */
	public static class Person {
		public String name;
		public int age;
		public List<String> tags = new ArrayList<String>();
		public Color color;
		public byte[] photo;
	}

	public int add(int a, int b) {
		return a + b;
	}

	/**
	 * Each element is unboxed to int, so a null element in either list throws a
	 * NullPointerException.
	 */
	public int sum(List<Integer> first, List<Integer> second) {
		int sum = 0;
		for (int number : first) {
			sum += number;
		}
		for (int number : second) {
			sum += number;
		}
		return sum;
	}

	public String greet(String name) {
		return "Hello " + name;
	}

	public Person older(Person person) {
		// Changes the received object in place and sends it back. For example, age 30, tags [x, y]
		// and color GREEN give age 31 and tags [x, y, green]. A null color throws.
		person.age++;
		person.tags.add(person.color.name().toLowerCase());
		return person;
	}

	public List<String> words(String text) {
		// String.split drops trailing empty strings, so "a-b-" gives [a, b], while "a--b" keeps an
		// empty word in the middle.
		return Arrays.asList(text.split("-"));
	}

	public byte[] reverse(byte[] data) {
		byte[] reversed = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			reversed[i] = data[data.length - 1 - i];
		}
		return reversed;
	}

	public Color next(Color color) {
		// The modulus wraps round: BLUE has ordinal 2, and (2 + 1) % 3 = 0 gives RED.
		return Color.values()[(color.ordinal() + 1) % Color.values().length];
	}

	/**
	 * The INOUT Holder makes text both a request part and a response part; the value set here is
	 * what the caller gets back.
	 */
	public void shout(@WebParam(name = "text", mode = WebParam.Mode.INOUT) Holder<String> text) {
		text.value = text.value.toUpperCase();
	}

	/** Publishes the service at http://localhost:PORT/calc on a free port. */
	public static HttpServer start() throws Exception {
		// Port 0 lets the system choose a free port; callers read the real one through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The endpoint is bound to the /calc context before the server starts taking requests.
		Endpoint.create(new CalcService()).publish(server.createContext("/calc"));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		System.out.println("http://localhost:" + start().getAddress().getPort() + "/calc?wsdl");
	}
}
