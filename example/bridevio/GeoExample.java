/*
 * Shows RedisUtil's geo calls. main stores three cities under one key, then lists the members
 * within 500 km of Shanghai's coordinates. It removes Hangzhou and lists again, so the two
 * printouts can be compared, each with the key's version counter.
 */
package bridevio;

import redis.clients.jedis.GeoRadiusResponse;
import redis.clients.jedis.Jedis;

/** Adds three places, lists those within 500 km of Shanghai, removes one and lists again. */
public class GeoExample {
    public static void main(String[] args) {
        RedisUtil redis = RedisUtil.getRedisUtil();
        redis.setGeo("example-geo", 121.47, 31.23, "shanghai");
        redis.setGeo("example-geo", 120.15, 30.27, "hangzhou");
        redis.setGeo("example-geo", 116.40, 39.90, "beijing");
        // Hangzhou lies about 160 km from these coordinates and Beijing over 1000 km, so only
        // Shanghai and Hangzhou fall inside the radius.
        print(redis);
        redis.remGeo("example-geo", "hangzhou");
        print(redis);
    }

    private static void print(RedisUtil redis) {
        for (GeoRadiusResponse r : redis.getMemberCodeByGeo("example-geo", 121.47, 31.23, "500"))
            System.out.println(r.getMemberByString() + " " + r.getDistance() + " km");
        // try-with-resources closes the Jedis, which hands it back to the pool it came from.
        try (Jedis jedis = redis.getJedis()) {
            System.out.println("example-geo-ver " + jedis.get("example-geo-ver"));
        }
    }
}
