/*
 * Calls Utils directly against the in-memory server to pin down the rules that the browse and
 * write jobs depend on. A parsed page fills the model list and reports whether it was the last
 * page. postData, putData and remoteDelete turn the HTTP status into 0 for success, 2 for a 409
 * and the status itself otherwise.
 */
package com.lanvenix.lemang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.HttpResponseData;
import com.lanvenix.lemang.model.NewsData;
import com.lanvenix.lemang.model.OrgnizationData;
import com.lanvenix.lemang.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Issue 4: the rules of Utils the browse jobs rest on, through its own calls against the server stand-in. */
public class UtilsRulesTest extends AppTestBase {

    static final String BASE = "http://backend.example:8080/quickstart/api/v1";

    @Test
    public void aPageFillsTheModelsAndTellsWhetherItIsTheLast() throws Exception {
        List<Data> orgs = new ArrayList<>();
        // With two rows per page, the first page holds 2 orgs and, since the seed has more, is not
        // the last, so parseOrgs returns false; with 1000 per page everything fits and it returns
        // true.
        assertFalse(Utils.parseOrgs(Utils.remoteQuery(BASE + "/association/q?page=1&page.size=2", "API_USER", "API_PASSWORD"), orgs));
        assertEquals(2, orgs.size());
        orgs.clear();
        assertTrue(Utils.parseOrgs(Utils.remoteQuery(BASE + "/association/q?page=1&page.size=1000", "API_USER", "API_PASSWORD"), orgs));
        OrgnizationData hikers = null;
        // Keeps the last org named Hiking Club, and hikers stays null if no such org is found.
        for (Data d : orgs) {
            hikers = "Hiking Club".equals(((OrgnizationData) d).mName) ? (OrgnizationData) d : hikers;
        }
        assertEquals(List.of("Sports", "Outdoors"), hikers.mTags);
        assertEquals(50, hikers.mPeopleLimit);
        assertEquals("http://media.example:8080/quickstart/resources/upload/group/1.jpg", hikers.mIconUrl);

        List<Data> news = new ArrayList<>();
        assertTrue(Utils.parseNews(Utils.remoteQuery(Utils.getMultiItemsQueryLink(BASE + "/system/news", 1), "API_USER", "API_PASSWORD"), news));
        // With no sort asked, the server orders news newest first by id, so the test takes the
        // last row as the oldest.
        NewsData oldest = (NewsData) news.get(news.size() - 1);
        assertEquals("Welcome to lemang", oldest.mTitle);
        assertEquals("lemang", oldest.mCreatedBy);
        assertEquals("2025-03-01 09:00:00", oldest.mTimeString);
    }

    @Test
    public void postAndPutGiveZeroOnSuccessTwoWhenAlreadyDoneAndOtherwiseTheStatus() throws Exception {
        HttpResponseData reply = new HttpResponseData();
        // System.nanoTime makes the login name new on each run, so the first post never meets a
        // taken name.
        String user = "{\"loginName\":\"r3u" + System.nanoTime() + "\",\"plainPassword\":\"pw1234\"}";
        assertEquals(0, Utils.postData(25, user, reply));
        // The server answers a new user with its id as bare digits, which the reply keeps as its
        // response string.
        String uid = reply.mResponseStr;
        assertEquals(2, Utils.postData(25, user, reply)); // 409: the name is taken
        assertEquals(404, Utils.postData(44, "/" + uid + "/request/association/999999", reply));
        assertEquals(0, Utils.postData(1, "{\"name\":\"Rules3\",\"createdBy\":{\"id\":" + uid + "}}", reply));
        String gid = reply.mResponseStr;
        try {
            // Making the association added its creator as the first member, and that membership is
            // what lets the creator become an admin.
            assertEquals(0, Utils.putData(65, gid, uid, null, reply)); // the creator becomes an admin
            assertEquals(2, Utils.putData(65, gid, uid, null, reply)); // 409: already one
            assertEquals(404, Utils.putData(43, "999999", null, reply)); // no such message
        } finally {
            // A delete by the creator also drops the association's member and admin sets, so the
            // finally block leaves nothing behind for other tests.
            assertEquals(0, Utils.remoteDelete(BASE + "/association/" + gid + "/by/" + uid));
        }
    }
}
