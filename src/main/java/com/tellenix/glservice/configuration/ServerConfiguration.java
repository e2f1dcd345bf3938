package com.tellenix.glservice.configuration;

import com.tellenix.glservice.interfaces.configuration.ConfigurationService;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.outgoing.ProxyDetails;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.logging.LogLevel;
import com.tellenix.glservice.types.CheckoutScript;
import com.tellenix.glservice.types.ValueParser;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;

public class ServerConfiguration extends ConfigurationBase implements
        ConfigurationService {

    private DbService dbService;
	private static final FormatLogger logger = FormatLogger.getLogger(ServerConfiguration.class);

	protected ServerConfiguration(){

	}

    protected void setDbService(DbService dbService)
    {
    	this.dbService = dbService;
    }

    @Override
    public String getLoggingDirectory()
    {
        return lookupValue(String.class, null, stringTable[54]);
    }
    
    @Override
    public LogLevel getLoggingThreshold()
    {
        return lookupValue(LogLevel.class, null, stringTable[11]);
    }

    @Override
    public String getGraylogHost()
    {
        return lookupValue(String.class, null, stringTable[6]);
    }

    @Override
    public LogLevel getGraylogThreshold()
    {
        return lookupValue(LogLevel.class, null, stringTable[55]);
    }

    public String getLfsUrl() {
        return lookupValue(String.class, null, stringTable[35]);
    }

    public boolean isCapabilityPollingEnabled() {
        return lookupBoolean(null, stringTable[4]);
    }

    public int getCapabilityPollingInterval(GlsServerInstance serverInstance) {
        return lookupInt(serverInstance, stringTable[51]);
    }

    public int getCapabilityPollingRetryCount(GlsServerInstance serverInstance) {
        return lookupInt(serverInstance, stringTable[31]);
    }

    public int getCapabilityPollingRetryInterval(GlsServerInstance serverInstance) {
        return lookupInt(serverInstance, stringTable[43]);
    }

    public int getClientExpiryInterval() {
        return lookupInt(null, stringTable[12]);
    }

    public int getBorrowIntervalMax(GlsServerInstance serverInstance)
    {
        int interval = lookupInt(serverInstance, stringTable[45]);
        if (interval == ValueParser.parseInt(stringTable[13]))
        {
            return 0;
        }
        return interval;
    }
    
    public int getBorrowIntervalMin(GlsServerInstance serverInstance)
    {
        int interval = lookupInt(serverInstance, stringTable[1]);
        if (interval == ValueParser.parseInt(stringTable[7]))
        {
            return -1;
        }
        return interval;
    }

    public int getSyncBatchSize()
    {
        return lookupInt(null, stringTable[33]);
    }

    public int getSyncThreads()
    {
        return lookupInt(null, stringTable[15]);
    }

    public boolean isTraceEnabled()
    {
        return lookupBoolean(null, stringTable[61]);
    }

    public int getHeartbeatInterval()
    {
        return lookupInt(null, stringTable[8]);
    }

    public boolean isTrustedStoreEnabled(GlsServerInstance serverInstance)
    {
        return lookupBoolean(serverInstance, stringTable[14]);
    }

    public boolean isServerAllowed(String serverInstanceId, String enterpriseId, String tenantId)
    {
        return lookupAllowed(serverInstanceId, enterpriseId, tenantId, stringTable[2]);
    }

    public int getSyncRepeatInterval()
    {
        return lookupInt(null, stringTable[29]);
    }

    public int getSyncRetryCount()
    {
        return lookupInt(null, stringTable[34]);
    }

    public int getSyncRetryInterval()
    {
        return lookupInt(null, stringTable[50]);        
    }

    public int getSyncInitialDelay()
    {
        return lookupInt(null, stringTable[47]);
    }

    public boolean isSyncEnabled(GlsServerInstance serverInstance)
    {
        return lookupBoolean(serverInstance, stringTable[22]);
    }

    public boolean isSyncEnabled(String id)
    {
        boolean result = false;

        if (id != null)
        {
            GlsServerInstance serverInstance = dbService.getServerInstance(id);
            try
            {
                if (serverInstance != null)
                {
                    result = lookupBoolean(serverInstance, stringTable[42]);
                }
            }
            catch(RuntimeException e)
            {
            	throw wrapException(e);
            }
        }

        return result;
    }

    public boolean isLfsSyncEnabled(GlsServerInstance serverInstance)
    {
        String lfsUrl = getLfsUrl();
    	try {
    		if (lfsUrl == null || stringTable[10].
    				equalsIgnoreCase(lfsUrl)) {
    			logger.trace(stringTable[48]);
    			return false;
    		}
    	}
    	catch(RuntimeException e)
    	{
    		throw wrapException(e);
    	}

        return isSyncEnabled(serverInstance);
    }

    public boolean isInstanceSyncEnabled(String id)
    {
        boolean result = false;
        if (id != null)
        {
            GlsServerInstance serverInstance = dbService.getServerInstance(id);
            if (serverInstance != null)
            {
            	String lfsUrl = getLfsUrl();
            	try {
                	if (lfsUrl != null && !stringTable[5].
                			equalsIgnoreCase(lfsUrl)) {
                		result = isSyncEnabled(serverInstance);
                	}
            	}
            	catch(RuntimeException e)
            	{
            		throw wrapException(e);
            	}
            }
        }
        return result;
    }

    public boolean isAutoSyncEnabled(GlsServerInstance serverInstance)
    {
        return lookupBoolean(serverInstance, stringTable[9]);
    }

    public boolean isSyncRecoveryEnabled()
    {
        return lookupBoolean(null, stringTable[24]);
    }

    public boolean isLoggingEnabled(GlsServerInstance serverInstance)
    {
        return lookupBoolean(serverInstance, stringTable[53]);
    }

    public int getExpiryThreshold(GlsServerInstance serverInstance) {
        return lookupInt(serverInstance, stringTable[36]);
    }

    public int getRetryLimit(GlsServerInstance serverInstance) {
        return lookupInt(serverInstance, stringTable[19]);
    }

    public SharedConstants.ExpirationUnits getExpirationUnits(GlsServerInstance serverInstance) {
        return lookupValue(SharedConstants.ExpirationUnits.class, serverInstance, stringTable[16]);
    }

    public int getLeaseDuration(GlsServerInstance serverInstance) {
        return lookupInt(serverInstance, stringTable[30]);
    }

    public boolean isLeaseSharingEnabled(GlsServerInstance serverInstance) {
        return lookupBoolean(serverInstance, stringTable[46]);
    }

    public boolean isBackupEnabled(GlsServerInstance serverInstance)
    {
        return lookupBoolean(serverInstance, stringTable[23]);
    }

    public boolean isVirtualServerAllowed(GlsServerInstance serverInstance)
    {
        return lookupBoolean(serverInstance, stringTable[52]);
    }

    public boolean getHttpsHostVerifyEnabled()
    {
        return true;
    }
    
    public boolean getHttpsSelfSignedEnabled()
    {
        return false;
    }

    public boolean isSyncCompatbilityEnabled() {
        return lookupBoolean(null, stringTable[64]);
    }

    public boolean isStrictMode(GlsServerInstance serverInstance)
    {
        return lookupBoolean(serverInstance, stringTable[56]);
    }

    public int getPollingTimeout(GlsServerInstance serverInstance) {
        return lookupInt(serverInstance, stringTable[21]);
    }

    public int getSyncPriority(GlsServerInstance serverInstance) {
        return lookupInt(serverInstance, stringTable[28]);
    }

    public int getMaxClients(GlsServerInstance serverInstance) {
        return lookupInt(serverInstance, stringTable[3]);
    }


    public int getReconnectDelay(GlsServerInstance serverInstance) {
        return lookupInt(serverInstance, stringTable[44]);
    }

    public String getStorageDirectory(GlsServerInstance serverInstance) {
        return lookupValue(String.class, serverInstance, stringTable[65]);
    }

    public String getKeyStorePath(GlsServerInstance serverInstance) {
        return lookupValue(String.class, serverInstance, stringTable[17]);
    }

    public String getTrustStorePath(GlsServerInstance serverInstance) {
       return lookupValue(String.class, serverInstance, stringTable[41]);
    }

    public int getMaintenanceInterval(GlsServerInstance serverInstance) {
        return lookupInt(serverInstance, stringTable[40]);
    }

    public boolean isMaintenanceMode() {
        return lookupBoolean(null, stringTable[37]);
    }

    public boolean isDiagnosticsEnabled() {
        return lookupBoolean(null, stringTable[60]);
    }

    public boolean isMetricsEnabled() {
        return lookupBoolean(null, stringTable[0]);
    }

    public int getLeaseRenewalInterval(GlsServerInstance serverInstance) {
        return lookupInt(serverInstance, stringTable[58]);
    }

    public String getServerName() {
        return lookupValue(String.class, null, stringTable[59]);
    }

    public boolean isClientAutoRegistered(GlsServerInstance serverInstance) {
        return lookupBoolean(serverInstance, stringTable[62]);
    }

    public boolean isRemoteLoggingEnabled(GlsServerInstance serverInstance) {
        return lookupBoolean(serverInstance, stringTable[20]);
    }

    public String getCertificateAlias(GlsServerInstance serverInstance) {
        return lookupValue(String.class, serverInstance, stringTable[63]);
    }
    public String getSharedSecret(GlsServerInstance serverInstance) {
        return lookupValue(String.class, serverInstance, stringTable[32]);
    }

    public String getBackupServerUrl(GlsServerInstance serverInstance) {
        return lookupValue(String.class, serverInstance, stringTable[49]);
    }

    public boolean isStatsEnabled(GlsServerInstance serverInstance) {
        return lookupBoolean(serverInstance, stringTable[66]);
    }

    public long getHeartbeatTimeout(GlsServerInstance serverInstance) {
        return lookupInt(serverInstance, stringTable[25]);
    }

	private <T> T lookupValue(Class<T> clazz, GlsServerInstance server, String key)
	{
		try
		{
			return dbService.getConfigValue(clazz, server, key);
		}
		catch (FlxException e)
		{
			throw new RuntimeException(e);
		}
	}

	private int lookupInt(GlsServerInstance server, String key)
	{
		try
		{
			return dbService.getConfigInt(server, key);
		}
		catch(FlxException e)
		{
			throw new RuntimeException(e);
		}
	}

	private boolean lookupBoolean(GlsServerInstance server, String key)
	{
		try
		{
			return dbService.getConfigBoolean(server, key);
		}
		catch(FlxException e)
		{
			throw new RuntimeException(e);
		}
	}

	private boolean lookupAllowed(String serverInstanceId, String enterpriseId, String tenantId, String key)
	{
		try
		{
			return dbService.isConfigAllowed(serverInstanceId, enterpriseId, tenantId, key);
		}
		catch(FlxException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
    public CheckoutScript getCheckoutScript(GlsServerInstance serverInstance) {
       return null;
    }

    @Override
    public ProxyDetails getProxyDetails() {
		return null;
	}

    public boolean isPrimaryActive(GlsServerInstance server){
		try{
			if(!isServerRoleValid(server)){
				return false;
			}
			if(isSyncEnabled(server)){
				return false;
			}
			return true;
		}
		catch(RuntimeException e)
		{
			throw wrapException(e);
		}
	}

	public boolean isServerRoleValid(GlsServerInstance server) {
		try{
			if((server.getFailOverRole() != SharedConstants.FailOverRole.BACKUP) &&
					isAutoSyncEnabled(server)){
				return false;
			}
			return true;
		}
		catch(RuntimeException e)
		{
			throw wrapException(e);
		}
	}

    public boolean isSyncRequired(GlsServerInstance server) {
        return  lookupBoolean(server, stringTable[18]);
    }

    public int getRetryDelay(GlsServerInstance server) {
        return  lookupInt(server, stringTable[26]);
    }

    public int getStartupDelay(GlsServerInstance server) {
		return lookupInt(server, stringTable[38]);
	}

	public String getDefaultTimezone(GlsServerInstance serverInstance) {
		return lookupValue(String.class, serverInstance, stringTable[57]);
	}

	@Override
	public boolean isOverrideCorrelationIdConfigured(GlsServerInstance server)
	{
		return lookupBoolean(server, stringTable[39]);
	}

	public boolean isAllowDuplicateClientsConfigured(GlsServerInstance serverInstance)
	{
		return lookupBoolean(serverInstance, stringTable[27]);
	}

	private static RuntimeException wrapException(RuntimeException err) {
		return err;
	}
	
	private static final String[] stringTable = new String[67];
	// Decodes the string table: each segment is preceded by its length and its
	// characters are XORed with a per-part key combined with a 7-step mask.
	static {
		int index = 0;
		String str = ":s\u0008;a)0$s\u000e?m8m\u001bs\n\"v/w'qT(j:|%s\u001e\u001b%\u007f\u0019(j(w'qT m5\\&d\u0008\"s\u0012p=s\u0008;e7\u000e:s\u0008;a)0(z\u0016\"s>z\u0014%\u007f\u0019(j(w'qT e#]%\u007f\u001f#p(\u0016%p\u0009cg:n(t\u0013!m/ggs\u0014,f7{-\u0004'y\u0014(\u000c.d\u001b4h4yg~\u0015>p\u0001y\u0018:s\u0008;a)0!s\u001b?p9{(b3#p>l?w\u0016\u0017:s\u0008;a)0(c\u000e\"W\"p*8\u001f#e9r,r\u0004'y\u0014(\u0011%y\u001d*m5ygb\u0012?a(v&z\u001e\u001b%\u007f\u0019(j(w'qT.h2{'b?5t2l0B\u0013 a)\u0002d'\u001d:s\u0008;a)0=d\u000f>p>z\u001ab\u0015?e<{gs\u0014,f7{-";
		int len = str.length();
		int dec = 31;
		int temp = -1;
		int pt = 84;
		boolean last = false;
		while (true) {
			temp++;
			char[] chars = str.substring(temp, temp + dec).toCharArray();
			for (int ti = 0; ti < chars.length; ti++) {
				int nk;
				switch (ti % 7) {
				case 0:
					nk = 0x1D;
					break;
				case 1:
					nk = 0x42;
					break;
				case 2:
					nk = 0x2E;
					break;
				case 3:
					nk = 0x19;
					break;
				case 4:
					nk = 0x50;
					break;
				case 5:
					nk = 0x0F;
					break;
				default:
					nk = 0x4A;
				}
				chars[ti] = (char) (chars[ti] ^ (pt ^ nk));
			}
			stringTable[index++] = new String(chars).intern();
			temp += dec;
			if (temp < len) {
				dec = str.charAt(temp);
				continue;
			}
			if (last) {
				break;
			}
			str = "y,U?+~,v\u001eI?,o0p+Bb\u0019y#Et6t+{-\u0008t w+g+Rx7i\u0017{#Rb\u0013f/Tg=ul~/_B,h0p\u001aGe0\u0013y,U?+~,v\u001eI?*b3`#Tt<\u0014y#Et6t+{-\u0008c=s0l\u0006O|1s\u0016y%Av1i%;8C|7s';/Hp:k'q\u001dy,U?;f2t(O}1s;;:I}4n,r\u001eO|=h7a\u0012y,U?+~,v\u001eI?=i#w&Cu\u0015f/Tg=ulw+Ez-wlp$Gs4b&\u0013y,U?+~,v\u001eI?*b!z<Cc!\u0017f/Tg=ul}/Gc,e't>rx5b-`>\u0014y#Et6t+{-\u0008c=s0l\u000eC}9~\u001fy#Et6t+{-\u0008p4k-b\u000eSa4n!t>CR4n'{>U\u0013y,U?+~,v\u001eI?(u+z8Oe!\u0012y,U?+~,v\u001eI?*b2p+Rb\u0017y#Et6t+{-\u0008}=f1p\u000eSc9s+z$\u0019y,U?;f2t(O}1s;;8Ce*~\u0001z?He\u0013f/Tg=ulf\"Gc=c\u0011p)Tt,\u0013y,U?+~,v\u001eI?(f%p9Ok=\u0015y,U?+~,v\u001eI?*b6g3e~-i6\u0007y,U?-u.\u0019y#Et6t+{-\u0008t w+g3ry*b1}%Ju\u0016f/Tg=ulx+O\u007f,b,t$Et\u0015h&p\u0013f/Tg=ulf>Gc,r2Q/Jp!\u001fy#Et6t+{-\u0008~.b0g#Bt\u001bh0g/Jp,n-{\u0003B!f/Tg=ulw+Ez-w\u000ft#He=i#{)C?1i6p8Pp4\u0015f/Tg=ula8Sb,T6z8CA9s*\u0012y,U?+~,v\u001eI?=i#w&Cu\u001cy,U?;f2t(O}1s;;8Ce*~\u000b{>Cc.f.\u0015f/Tg=ulg/E~6i'v>bt4f;\u0018y#Et6t+{-\u0008s7u0z=o\u007f,b0c+J\u001ey#Et6t+{-\u0008}=f1p\u0019Np*n,rdC\u007f9e.p.\u0010y,U?+~,v\u001eI?<b.t3@[%\u0006s9d)5%@w1d'5\u001ft]xn15)I\u007f>n%`8Cub'1l$E1,hba\"C1:f!~jIw>n!pjObxh$s\u0017f/Tg=ulw+Ez-w\u0011p8Pt*)7g&\u0017y,U?+~,v\u001eI?*b6g3tt(b#a9\u001ey,U?;f2t(O}1s;;:I}4n,r\u0003He=u4t&\u001cy#Et6t+{-\u0008p4k-b\u001cOc,r#y\u0019Cc.b0\u000fy%Av1i%;/Hp:k'q\u0011y%Av1i%;.Oc=d6z8_\u0011r8Gh4h%;>Nc=t*z&B\u0014y#Et6t+{-\u0008b,u+v>k~<b\u0016f/Tg=ulq/@p-k6A#Kt\"h,p\u0017y#Et6t+{-\u0008c=i'b\u0003He=u4t&\u000bf/Tg=ul{+Kt\u001af/Tg=ulq#Gv6h1a#Ebvb,t(Jt<\u0015y%Av1i%;>Tp;blp$Gs4b&\u001dy#Et6t+{-\u0008p-s-G/Ax+s'g\u0009Jx=i6f\u0017f/Tg=ulv/Te1a+v+Rt\u0019k+t9\u0018f/Tg=ulf3Hr\u001bh/e+Rx:n.|>_\u0018f/Tg=ula8Sb,b&F>Ic9`'Q#T\u0014f/Tg=ulf>Ge+)'{+D}=c";
			len = str.length();
			dec = 18;
			temp = -1;
			pt = 8;
			last = true;
		}
	}
}
