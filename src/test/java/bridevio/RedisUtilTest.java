/*
 * Integration tests that need a live sentinel. @BeforeClass builds the pool once from a two-host
 * cacheUrl, and each test then reaches that pool through getRedisUtil. @After clears cacheUrl so
 * that a property set by one test never reaches the next one's getRes call. The geo tests trace
 * distances between members placed a known number of degrees of latitude apart.
 */
package bridevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.GeoRadiusResponse;
import redis.clients.jedis.Jedis;

/** Runs against the Redis Sentinel that .ci/run starts on 127.0.0.1:26379. */
public class RedisUtilTest {
    /**
     * JUnit 4 builds one instance per test method, so each test writes to a fresh key whose
     * version counter starts unset. These keys are left in Redis afterwards.
     */
    private final String key = "test-geo-" + System.nanoTime();

    /** Builds the shared pool from two sentinel hosts that share one port. */
    @BeforeClass
    public static void buildPoolFromTwoHostsAndOnePort() {
        System.setProperty("cacheUrl", "0:redis:127.0.0.1;localhost:26379:mymaster");
        RedisUtil.getRedisUtil();
        System.clearProperty("cacheUrl");
    }

    @After
    public void clearCacheUrl() {
        System.clearProperty("cacheUrl");
    }

    @Test
    public void getResSplitsTheCacheUrl() {
        // With cacheUrl unset, getRes gives null.
        assertNull(RedisUtil.getRes());
        // The seven colon-separated fields give one map entry each. Hosts and ports stay joined by
        // ';'.
        System.setProperty("cacheUrl", "3:redis:127.0.0.1;127.0.0.2:26379;26380:master:pw:true");
        Map<String, String> map = RedisUtil.getRes();
        assertEquals(7, map.size());
        assertEquals("3", map.get(RedisUtil.INDEX));
        assertEquals("127.0.0.1;127.0.0.2", map.get(RedisUtil.IP));
        assertEquals("26379;26380", map.get(RedisUtil.PORT));
        assertEquals("pw", map.get(RedisUtil.PSWORD));
        assertEquals("true", map.get(RedisUtil.SSL));
        System.setProperty("cacheUrl", "0:redis:127.0.0.1");
        map = RedisUtil.getRes();
        assertEquals(3, map.size());
        assertEquals("127.0.0.1", map.get(RedisUtil.IP));
    }

    @Test
    public void geoMembersAreFoundByRadiusAndRemoved() {
        RedisUtil redis = RedisUtil.getRedisUtil();
        redis.setGeo(key, 116.40, 40.90, "far");
        redis.setGeo(key, 116.40, 39.90, "near");
        // near is 0.05 degrees of latitude away (about 5.56 km) and far 0.95 degrees (about 106
        // km). With an empty radius both come back, nearest first.
        List<GeoRadiusResponse> found = redis.getMemberCodeByGeo(key, 116.40, 39.95, "");
        assertEquals(2, found.size());
        assertEquals("near", found.get(0).getMemberByString());
        assertEquals(5.56, found.get(0).getDistance(), 0.1);
        assertEquals("far", found.get(1).getMemberByString());
        // A 50 km radius keeps only near.
        assertEquals(1, redis.getMemberCodeByGeo(key, 116.40, 39.95, "50").size());
        // A radius that is not a number gives null rather than an exception.
        assertNull(redis.getMemberCodeByGeo(key, 116.40, 39.95, "abc"));
        redis.remGeo(key, "near");
        // A null radius is expected to act like the empty one.
        found = redis.getMemberCodeByGeo(key, 116.40, 39.95, null);
        assertEquals(1, found.size());
        assertEquals("far", found.get(0).getMemberByString());
    }

    @Test
    public void eachWriteBumpsTheVersion() {
        RedisUtil redis = RedisUtil.getRedisUtil();
        redis.setGeo(key, 116.40, 39.90, "a");
        redis.remGeo(key, "a");
        try (Jedis jedis = redis.getJedis()) {
            // The counter is unset before the first write; one add and one removal raise it to 2.
            assertEquals("2", jedis.get(key + "-ver"));
        }
    }
}
