/*
 * Checks how replies are classed as errors: a JSON object with an errorMsg counts, while an array
 * or an object with an error flag does not; Result.parse throws that message instead of returning
 * a result.
 */
package droid.app.hp.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

	@Test
	public void errorRepliesAreToldFromData() throws Exception {
		assertTrue(Entity.isErrorResp("{\"errorMsg\":\"未关注该账号\"}"));
		assertFalse(Entity.isErrorResp("[{\"errorMsg\":\"x\"}]"));
		assertFalse(Entity.isErrorResp("{\"error\":false,\"list\":[]}"));
		assertEquals("{\"result\":true}", Result.parse("{\"result\":true}").toString());
		try {
			Result.parse("{\"errorMsg\":\"未关注该账号\"}");
			fail();
		} catch (Exception e) {
			assertEquals("未关注该账号", e.getMessage());
		}
	}
}
