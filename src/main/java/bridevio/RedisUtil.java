/*
 * Builds one process-wide Redis Sentinel connection pool from a colon-separated cache URL and
 * offers geo helpers on top of it. getRedisUtil parses the URL through getRes, creates the static
 * pool, then the singleton. Every data method borrows a connection with getJedis and hands it back
 * through returnRes in a finally block. Geo writes and removals first increment a counter stored
 * under the key plus "-ver".
 */
package bridevio;

import com.yqbsoft.laser.service.suppercore.log.SupperLogUtil;
import com.yqbsoft.laser.service.suppercore.point.RegeditUtil;
import com.yqbsoft.laser.service.suppercore.point.ServletMain;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.GeoRadiusResponse;
import redis.clients.jedis.GeoUnit;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.jedis.commands.JedisCommands;
import redis.clients.jedis.params.GeoRadiusParam;

/**
 * @description Jedis 工具类
 */
public class RedisUtil {
    /**
     * Except for SYS_CODE, these constants are the keys of the map that getRes fills and
     * iniJedisSentinelPool reads.
     */
    public static final String SYS_CODE        = "ecache.CACHE.JedisSentineUtil";
    public static final String IP              = "ip";
    public static final String PORT            = "port";
    public static final String NAME            = "name";
    public static final String PSWORD          = "psword";
    public static final String INDEX           = "index";
    public static final String SSL             = "ssl";
    private static RedisUtil   redisUtil       = null;
    /**
     * Set from the first URL segment by getRes; setKeyIndex uses it as a key prefix.
     */
    private static String      index           = null;
    public static final String SCHEME        = "scheme";

    /**
     * Static and shared by all instances; it stays null until getRedisUtil has run, so getJedis
     * fails before then.
     */
    private static JedisSentinelPool jedisSentinelPool;
    private Map<String, String>      map;
    protected SupperLogUtil                 logger         = new SupperLogUtil(RedisUtil.class);
    
    
    /**
     * The class lock makes pool creation happen once. When getRes returns null, the pool is built
     * from the defaults.
     */
    public static RedisUtil getRedisUtil(){
    	synchronized (RedisUtil.class) {
    	   if(null ==redisUtil){
    	    	iniJedisSentinelPool(getRes());
    	    	redisUtil=new RedisUtil();
    	    }
		}
    	return redisUtil;
    }
    
    public static void setIndex(String index) {
		RedisUtil.index = index;
	}

    /*
     * 初始化连接池
     */
    private static void iniJedisSentinelPool(Map<String, String> map){
    	if (null == map){
    		map= new HashMap<String, String>();
    	}
    	
    	String portss =map.get(PORT);
    	String ips =map.get(IP);
    	String names =map.get(NAME);
    	String psword =map.get(PSWORD);
    	
    	if (StringUtils.isBlank(portss))
    		portss = "26379";
    	if (StringUtils.isBlank(ips))
    		ips = "127.0.0.1";
    	if (StringUtils.isBlank(names))
    		names = "mymaster";
    	
    	Set<String> sentinels = new HashSet<String>();
    	// Hosts and ports pair up by position. For example, ips "a;b" with ports "26379" gives
    	// a:26379 and b:26379.
    	String[] ipsstr=ips.split(";");
    	String[] portsstr=portss.split(";");
    	for (int i=0;i<ipsstr.length;i++){
    		// A non-numeric port throws NumberFormatException. Hosts beyond the listed ports use the
    		// last port. Repeated host:port pairs collapse in the set.
    		sentinels.add(ipsstr[i] + ":" + Integer.valueOf(portsstr[Math.min(i, portsstr.length - 1)]));
    	}
    	
    	// The password is passed to the pool only when it is non-blank.
    	if (StringUtils.isNotBlank(psword))
    		jedisSentinelPool = new JedisSentinelPool(names, sentinels, psword);
    	else
    		jedisSentinelPool = new JedisSentinelPool(names, sentinels);
    }

    public static  Map<String, String>  getRes(){
    	String url ="";
    	if(null!=ServletMain.getRegeditBean()&&StringUtils.isNotBlank(ServletMain.getRegeditBean().getCacheUrl())){
    		url=ServletMain.getRegeditBean().getCacheUrl();
    	}else{
    		url=RegeditUtil.getCacheUrl();
    	}
      if(StringUtils.isBlank(url))return null;
      Map<String, String>  map = new HashMap<String, String>();
      // Segments map by position: index, scheme, ip, port, name, password, ssl. For example,
      // "0:redis:h1;h2:26379:mymaster:pw" gives index "0", ip "h1;h2" and password "pw". Trailing
      // segments may be absent.
      String[] str=url.split(":");
      if(str.length>0)
    	  {
    	     map.put(INDEX, str[0]);
    	     // This also updates the static prefix that setKeyIndex uses.
    	     setIndex(str[0]);
    	  }
      if(str.length>1)
    	  map.put(SCHEME, str[1]);
      if(str.length>2)
    	  map.put(IP, str[2]);
      if(str.length>3)
    	  map.put(PORT, str[3]);
      if(str.length>4)
    	  map.put(NAME, str[4]);
      if(str.length>5)
    	  map.put(PSWORD, str[5]);
      if(str.length>6)
    	  map.put(SSL, str[6]);
	return map;
}
    

    /*
     * 通过连接池得到一个连接
     */
    protected Jedis getJedis() {
        return jedisSentinelPool.getResource();
    }

    /*
     * 将连接归还到连接池
     * 
     * @param resource
     */
    protected void returnRes(JedisCommands resource) {
		// The cast requires a Jedis, so only connections from getJedis belong here.
		jedisSentinelPool.returnResource((Jedis) resource);
	}
    
    public void setGeo(String key, double longitude, double latitude, String value){
    	// The version is bumped on its own connection before the geoadd, so it rises even if the
    	// geoadd then fails.
    	addVersion(key+"-ver");
    	
    	JedisCommands jedis = getJedis();
		try {
			jedis.geoadd(key, longitude, latitude, value);
		} finally {
			returnRes(jedis);
		}
    }
    
    public void remGeo(String key, String value){
    	addVersion(key+"-ver");
    	JedisCommands jedis = getJedis();
        try {
            jedis.zrem(key, value);
        } finally {
            returnRes(jedis);
        }

    }
    public List<GeoRadiusResponse> getMemberCodeByGeo(String key, double longitude, double latitude, String mi){
    	JedisCommands jedis = null;
    	try {
    		 // A blank radius defaults to 5000 km. A non-numeric radius makes the method return
    		 // null rather than throw.
    		 double distance = Double.valueOf(StringUtils.isBlank(mi)?"5000":mi);
    		 jedis = getJedis();
    		GeoRadiusParam param = GeoRadiusParam.geoRadiusParam();
    		param.withDist();
    		// Results come back nearest first, each with its distance in km.
    		param.sortAscending();
    		return jedis.georadius(key, longitude, latitude, distance, GeoUnit.KM, param );
		} catch (NumberFormatException e) {
			return null;
		} finally {
			// Parsing happens before a connection is taken, so a parse failure leaves jedis
			// null.
			if (jedis != null)
				returnRes(jedis);
		}
    }
    
    /*
     * 根据当前库 生成对应库的 key
     * 
     * @param Jeis key
     */
    private String setKeyIndex(String key) {
        // The prefix is added only when the key does not already start with it. With index "3",
        // "user" becomes "3_user" and "3_user" stays as is. A null key is returned unchanged.
        if (null != key && key.indexOf(index + "_") != 0)
            key = index + "_" + key;
        return key;
    }
    
    /*
     * 为redis key 自增版本
     * 
     * @param key
     */
    public synchronized void addVersion(String key) {        
        // The lock covers only callers sharing this instance; the get and set pair is not atomic
        // on the server.
        String value = "";

        Jedis resource = getJedis();
        try {
            value = resource.get(key);
            if (StringUtils.isBlank(value))
                value = "0";        
            // A missing value becomes "1". A non-numeric stored value throws
            // NumberFormatException, and the connection is still returned.
            value = String.valueOf(Integer.valueOf(value) + 1);
           
            resource.set(key, value);
        } finally {
            returnRes(resource);
        }
    }
}
