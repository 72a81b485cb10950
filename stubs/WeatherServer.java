/*
 * Stand-in for the weather service and the app's own server, which can't be reached from here.
 * It answers /weather?lat=..&lon=.. with the reading of the nearest place in places.txt (one place
 * a line: lat, lon, temp in C, pressure in hPa, humidity in percent) and /answer with notice.json,
 * both read from the folder it is given on every request.
 *
 * Run: java stubs/WeatherServer.java [port, 8765] [folder, stubs]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class WeatherServer
{
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		
		Path folder = Paths.get(args.length > 1 ? args[1] : "stubs");
		
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		
		server.createContext("/weather", exchange ->
		{
			double lat = Double.NaN;
			double lon = Double.NaN;
			
			for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&"))
			{
				String[] keyValue = pair.split("=", 2);
				
				if (keyValue[0].equals("lat"))
				{
					lat = Double.parseDouble(keyValue[1]);
				
				} else if (keyValue[0].equals("lon"))
				{
					lon = Double.parseDouble(keyValue[1]);
				}
			}
			
			String[] nearest = null;
			double nearestDistance = Double.MAX_VALUE;
			
			for (String line : Files.readAllLines(folder.resolve("places.txt")))
			{
				String[] fields = line.split(",");
				
				if (fields.length < 5)
				{
					continue;
				}
				
				// Degrees of longitude shrink towards the poles
				double dLat = lat - Double.parseDouble(fields[0].trim());
				double dLon = (lon - Double.parseDouble(fields[1].trim())) * Math.cos(Math.toRadians(lat));
				double distance = dLat * dLat + dLon * dLon;
				
				if (distance < nearestDistance)
				{
					nearest = fields;
					nearestDistance = distance;
				}
			}
			
			if (nearest == null)
			{
				send(exchange, 400, "{\"error\": \"lat and lon are needed, and places\"}");
			
			} else
			{
				send(exchange, 200, "{\"main\": {\"temp\": " + nearest[2].trim() + ", \"pressure\": " + nearest[3].trim() + ", \"humidity\": " + nearest[4].trim() + "}}");
			}
		});
		
		server.createContext("/answer", exchange -> send(exchange, 200, new String(Files.readAllBytes(folder.resolve("notice.json")), StandardCharsets.UTF_8)));
		
		server.start();
		
		System.out.println("Listening on localhost:" + port);
	}
	
	static void send(HttpExchange exchange, int status, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
