/*
 * Checks the JSON reply parsers: every BaseJsonParser subclass found in the parser source folder
 * meets empty, truncated and minimal replies, and the order list parser meets a full reply.
 */
package com.dramevik.truck.parser;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ParsersTest {

	/** Every parser: a reply fills its entity and gives 1; an empty or broken reply gives 0. */
	@Test
	public void everyParserTakesAReplyAndRefusesEmptyOrBrokenOnes() throws Exception {
		// Classes are found by listing the source folder relative to the working directory;
		// listFiles gives null when that path is not a directory.
		File[] sources = new File("src/main/java/com/dramevik/truck/parser").listFiles();
		int parsers = 0;
		for (File source : sources) {
			Class<?> type = Class.forName("com.dramevik.truck.parser." + source.getName().replace(".java", ""));
			if (!BaseJsonParser.class.isAssignableFrom(type) || type == BaseJsonParser.class) {
				continue;
			}
			parsers++;
			JsonParser parser = (JsonParser) type.getDeclaredConstructor().newInstance();
			assertEquals(type.getName(), 0, parser.parser(""));
			assertEquals(type.getName(), 0, parser.parser("{\"status\":\"Y\",\"msg\""));
			// A minimal reply with code 0 must be accepted and leave the public entity field set.
			assertEquals(type.getName(), 1, parser.parser("{\"code\":0,\"msg\":\"ok\",\"message\":\"ok\"}"));
			Field entity = type.getField("entity");
			assertNotNull(type.getName(), entity.get(parser));
		}
		// Exactly two files in the folder may be skipped, BaseJsonParser and one that is not a
		// subclass; any further file outside the hierarchy fails this count.
		assertEquals(sources.length - 2, parsers);
	}

	@Test
	public void orderListReplyFillsItsRows() {
		OrderListParser parser = new OrderListParser();
		assertEquals(1, parser.parser("{\"code\":0,\"msg\":\"\",\"status\":\"Y\",\"data\":{\"total\":\"12\",\"list\":"
				+ "[{\"order_id\":\"1001\",\"start_place\":\"北京\",\"end_place\":\"天津\"}]}}"));
		assertEquals("Y", parser.entity.status);
		assertEquals("12", parser.entity.data.total);
		assertEquals("天津", parser.entity.data.list.get(0).end_place);
	}
}
