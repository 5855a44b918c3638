/*
 * Finds and connects to a push server, then runs the device registration and login exchanges over
 * the native Protocol session. updateAndGetServerSingle gets a ServerInfo, either by asking each
 * cached host over UDP or by reparsing the stored copy. connectServer takes that info, or null,
 * and tries the primary address, then the backups, then probeAllServers. Every attempt goes
 * through tryServer, and the winning address is recorded with SignatureUtils.saveLastServer. Once
 * a session is up, registerDevice and reportDeviceInfo build binary packets with OutputDataUtil,
 * encode them with PacketEncoder, decode replies with PacketDecoder and store the results in
 * DeviceInfo and StatusTracker. Server error codes go to handleServerError, which may call
 * disable; resumeSession is its counterpart.
 */
package cn.jiguang.cache;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jiguang.api.JResponse;
import cn.jiguang.api.SdkType;
import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.api.utils.ProtocolUtil;
import cn.jiguang.core.SdkConfig;
import cn.jiguang.core.common.DeviceIdentity;
import cn.jiguang.core.common.ResultReporter;
import cn.jiguang.thread.crypto.AesCipher;
import cn.jiguang.core.config.DeviceInfo;
import cn.jiguang.core.config.SignatureUtils;
import cn.jiguang.core.connection.AppState;
import cn.jiguang.core.connection.Connection;
import cn.jiguang.core.connection.ServerInfo;
import cn.jiguang.core.connection.StatusTracker;
import cn.jiguang.core.dns.DnsLookup;
import cn.jiguang.core.dns.ServiceRecord;
import cn.jiguang.core.protocol.packets.LoginResponse;
import cn.jiguang.core.protocol.packets.RegisterResponse;
import cn.jiguang.core.protocol.packets.codec.PacketDecoder;
import cn.jiguang.core.protocol.packets.codec.PacketEncoder;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.ErrorCodes;
import cn.jiguang.device.NetworkTypeUtils;
import cn.jiguang.device.StringUtils;
import cn.jiguang.log.Logger;
import cn.jiguang.service.Protocol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConnector
{
	/**
	 * Decoded text for log messages, broadcast actions, extra keys and service names, addressed by
	 * index; the static initializer fills it once, before any method can run.
	 */
	private static final String[] strings;

	// hosts queried over UDP for the server list; a true value means the host is resolved with InetAddress.getByName
	private static final LinkedHashMap<String,Boolean> cachedHosts;

	/**
	 * Discovers servers by a record lookup and tries each until tryServer returns 0. With no
	 * records it resolves a fallback host and tries four fixed ports. If all of that fails or
	 * throws, it tries SignatureUtils' default host and port. Returns 0 after saving the winning
	 * address, or else the last nonzero code.
	 */
	private static int probeAllServers(Connection conn,long sessionId)
	{
		// Starts at -1, so when every record is skipped without an attempt, the default server
		// below is still tried.
		int ret = -1;
		String serverIp = null;
		int port = -1;
		try
		{
			List<ServiceRecord> serverList = DnsLookup.lookup(strings[34]);
			if (serverList.size() > 0)
			{
				for (ServiceRecord addr : serverList)
				{
					if (TextUtils.isEmpty(addr.getTarget().toString()))
					{
						continue;
					}
					InetAddress dnsAddr = null;
					try
					{
						// Resolution is capped at 3 seconds by resolveHost; a null or thrown
						// result just moves on to the next record.
						dnsAddr = resolveHost(addr.getTarget().toString());
					}catch (Exception e) {
						//none
					}
					if (dnsAddr == null)
					{
						continue;
					}
					serverIp = dnsAddr.getHostAddress();
					port = addr.getPort();

					Logger.debug(strings[3],strings[32] + serverIp + strings[11] + port);
					// A record that yields an empty address or port 0 gets no connection attempt.
					if (StringUtils.isEmpty(serverIp) || port == 0)
					{
						continue;
					}

					ret = tryServer(conn,sessionId,serverIp,port);
					if (ret == 0)
					{
						break;
					}
				}
			}else{
				InetAddress dnsAddr = resolveHost(strings[28]);
				if (dnsAddr == null) {
					return -1;
				}
				serverIp = dnsAddr.getHostAddress();
				if (TextUtils.isEmpty(serverIp))
				{
					return -1;
				}

				// Ports are tried in this order and the first 0 ends the loop; e.g. a failure on
				// 3000 and success on 7000 leaves port 7000 to be saved below.
				int[] ports = {3000,7000,7002,7003};
				for (int i = 0;i < ports.length;i++)
				{
					port = ports[i];
					Logger.debug(strings[3],strings[31] + serverIp + strings[11] + port);
					ret = tryServer(conn,sessionId,serverIp,port);
					if (ret == 0)
					{
						break;
					}
				}
			}
		}catch(Exception e) {
			// Any exception from the lookup or the attempts is swallowed, so control still falls
			// through to the default server.
			Logger.debugAlways(strings[3], strings[30]);
		}

		// Last resort is the stored default address, and it is skipped with -1 if either part is
		// missing.
		if (ret != 0)
		{
			serverIp = SignatureUtils.getDefaultHost();
			port = SignatureUtils.getDefaultPort();
			Logger.debug(strings[3],strings[33] + serverIp + strings[11] + port);
			if (StringUtils.isEmpty(serverIp) || port == 0)
			{
				Logger.debug(strings[3],strings[29]);
				return -1;
			}
			ret = tryServer(conn,sessionId,serverIp,port);
		}
		if (ret == 0)
		{
			// Saving the winner lets connectServer try it first when it is later called without a
			// ServerInfo.
			SignatureUtils.saveLastServer(serverIp,port);
			Logger.info(strings[3],strings[5] + serverIp + strings[11] + port);
		}
		return ret;
	}

	// query the server list over UDP, or use the cached one
	public static synchronized ServerInfo updateAndGetServerSingle(Context context)
	{
		// The method is synchronized, so only one query round runs at a time. It returns null when
		// no host gives a valid reply or the stored text fails to parse.
		ServerInfo srvInfo = null;

		// A fresh query runs when either SignatureUtils check asks for one; otherwise the stored
		// reply text is reparsed.
		if (SignatureUtils.shouldRefreshServerInfo(NetworkTypeUtils.getType(context)) || SignatureUtils.isServerInfoExpired())
		{
			InetAddress serv = null;
			DatagramSocket socket = null;
			String host = "";

			try
			{
				socket = new DatagramSocket();
				// The same 128-byte request from buildHeaderPacket is sent to every host in turn.
				byte[] send = buildHeaderPacket(context,DeviceInfo.getAppKey(),DeviceInfo.getUid());
				// LinkedHashMap iteration keeps the insertion order from the static initializer,
				// so hosts are asked in that order.
				Iterator<Map.Entry<String,Boolean>> iter = cachedHosts.entrySet().iterator();
				while (iter.hasNext())
				{
					Map.Entry<String,Boolean> entry = iter.next();
					host = entry.getKey();
					Logger.debug(strings[3],strings[51] + host + strings[50]);

					Boolean isIp = entry.getValue();
					if (isIp != null && isIp)
					{
						serv = InetAddress.getByName(host);
					}else{
						serv = resolveHost(host);
					}

					// An unresolvable host is logged with a new Exception attached and skipped.
					if (serv == null) {
						Logger.debug(strings[3], strings[56] + host, new Exception(strings[53] + host));
						continue;
					}

					// Sends all 128 bytes to port 19000 on the resolved address.
					DatagramPacket req = new DatagramPacket(send,128, serv, 19000);

					try
					{
						// Each receive waits at most 6000 ms; a timeout surfaces as an IOException
						// and the loop moves on to the next host.
						socket.setSoTimeout(6000);
						socket.send(req);

						// DatagramPacket cuts replies longer than 1024 bytes to the buffer size.
						byte[] buff = new byte[1024];
						DatagramPacket rep = new DatagramPacket(buff, buff.length);
						Logger.debug(strings[3],strings[58]);
						socket.receive(rep);
						// Only the received length is copied, so the parsed text carries no
						// trailing zero bytes from the buffer.
						byte [] cp = new byte[rep.getLength()];
						System.arraycopy(rep.getData(),0,cp,0,cp.length);
						String res = new String(cp);
						Logger.infoAlways(strings[3],strings[52] + res);
						srvInfo = parseRegisterResponse(res);
						// The first reply that parses into valid info stops the loop and is
						// reported through onServerInfoUpdated.
						if (srvInfo != null)
						{
							Logger.info(strings[3],strings[57] + host);
							SignatureUtils.onServerInfoUpdated();
							break;
						}
						Logger.warn(strings[3],strings[55] + host);
					}catch (IOException exc){
						Logger.debug(strings[3],strings[55] + host, exc);
					}
				}
			}catch (AssertionError as) {
				// Any failure other than an IOException, including socket creation, ends the whole
				// round rather than just the current host.
				Logger.debug(strings[3],strings[56] + host, as);
			}catch (Exception e) {
				Logger.debug(strings[3],strings[56] + host, e);
			}
			finally {
				// The socket is closed however the loop ended.
				if (socket != null)
				{
					try {
						socket.close();
					}catch (AssertionError as) {
						Logger.errorAlways(strings[3],strings[54] + as.toString());
					}
				}
			}
		}else{
			Logger.infoAlways(strings[3],strings[59]);
			// The stored reply text is parsed by the same rules as a live reply.
			srvInfo = parseRegisterResponse(SignatureUtils.getCachedServerInfo());
		}

		return srvInfo;
	}

	/**
	 * Resolves a host on a separate DnsResolveThread and waits at most 3000 ms, so a hanging
	 * lookup cannot hold the caller longer. Whatever the thread has produced by then is returned,
	 * and interruption or any other failure gives null.
	 */
	private static InetAddress resolveHost(String host)
	{
		InetAddress inetAddr = null;
		DnsResolveThread resolver = new DnsResolveThread(host);
		try
		{
			resolver.start();
			resolver.join(3000);
			inetAddr = resolver.getAddress();
		}catch (InterruptedException e) {
			Logger.errorAlways(strings[3],strings[60]);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return inetAddr;
	}

	/**
	 * Builds the UDP request in a zeroed 128-byte array: 2 leading bytes, a 32-byte network-type
	 * field carrying the HostIndexTracker prefix, a 4-byte operator code, a 4-byte id, a 50-byte
	 * app key, a 10-byte constant and a 4-byte zero. The fields end at offset 106
	 * (2+32+4+4+50+10+4), and the rest stays zero.
	 */
	private static byte[] buildHeaderPacket(Context context, String appKey, long uid)
	{
		int prio = 2;
		byte[] seq = new byte[128];
		byte[] tmp = new byte[]{};
		System.arraycopy(tmp,0,seq,0,prio);

		int offset = 0;
		offset += prio;

		String networkType = HostIndexTracker.getInstance().getPrefix() + DeviceUtils.getNetworkType(context);

		ProtocolUtil.fillStringData(seq,networkType,offset);
		offset += 32;

		TelephonyManager tele = (TelephonyManager)context.getSystemService(strings[1]);
		String strOpcode = "";
		try
		{
			// The operator code is read as a string; if this throws, it stays empty.
			strOpcode = tele.getNetworkOperator();
		}catch (Exception e) {
			e.printStackTrace();
		}

		int opcode = 0;
		try
		{
			// A non-numeric or empty operator string leaves opcode at 0; e.g. an empty string
			// makes valueOf throw, and the field is sent as 0.
			opcode = Integer.valueOf(strOpcode).intValue();
		}catch (Exception e) {

		}
		ProtocolUtil.fillIntData(seq,opcode,offset);
		offset += 4;

		// Masking to 31 bits keeps the value within int range, so parseInt cannot overflow; e.g.
		// uid 4294967301 (0x100000005) becomes 5.
		long id = 2147483647L & uid;
		String strId = ""+ id;
		int nId = Integer.parseInt(strId);
		ProtocolUtil.fillIntData(seq,nId,offset);
		offset += 4;

		// App keys longer than 50 characters are shortened to 49 before the 50-byte field is
		// filled.
		if (appKey.length() > 50)
		{
			appKey = appKey.substring(0,49);
		}
		ProtocolUtil.fillStringData(seq,appKey,offset);
		offset += 50;

		ProtocolUtil.fillStringData(seq,strings[0],offset);
		offset += 10;
		ProtocolUtil.fillIntData(seq,0,offset);
		return seq;
	}

	// parse the server info from the UDP reply
	private static ServerInfo parseRegisterResponse(String res)
	{
		// The main and backup addresses are both read from the same text; unparseable or invalid
		// input gives null rather than an exception.
		try
		{
			ServerInfo info = new ServerInfo();
			info.parseAddress(res);
			info.parseBackupAddresses(res);
			if (!info.isInvalid())
			{
				return info;
			}
		}catch (Exception e) {
			Logger.debug(strings[3],strings[87],e);
		}
		return null;
	}

	// handle error code from server
	public static void handleServerError(Context context,int code,boolean shown)
	{
		// shown only controls logging of the code and its message; the handling below runs either
		// way.
		if (shown)
		{
			Logger.error(strings[3],strings[15] + code);
			String errorMsg = ErrorCodes.getMessage(code);
			if (!TextUtils.isEmpty(errorMsg))
			{
				Logger.warn(strings[3],strings[13] + errorMsg);
			}
		}

		String appKey = DeviceInfo.getAppKey();
		String notification = "";
		String message = "";
		// Codes 1005, 1006 and 1009 show a notification and call disable; 1008 and 10001 only
		// notify; 1007 and any other code are only logged.
		if (1006 == code)
		{
			notification = new StringBuilder().append(strings[21]).append(SdkConfig.sdkName).append(strings[14]).toString();
			DeviceUtils.showNotification(context,notification,-1);
			disable();
		}else if (1007 == code) {
			Logger.infoAlways(strings[3],strings[20]);
		}else if (1005 == code) {
			notification = new StringBuilder().append(strings[21]).append(SdkConfig.sdkName).append(strings[22]).append(appKey).append(strings[18]).toString();
			DeviceUtils.showNotification(context,notification,-1);
			disable();
		}else if (1009 == code) {
			notification = new StringBuilder().append(strings[16]).append(appKey).append(strings[17]).toString();
			DeviceUtils.showNotification(context,notification,-1);
			disable();
		}else if (1008 == code) {
			notification = new StringBuilder().append(strings[16]).append(appKey).append(strings[19]).toString();
			DeviceUtils.showNotification(context,notification,-1);
		}else if (10001 == code) {
			message = strings[24];
			DeviceUtils.showNotification(context,message,-1);
		}else{
			Logger.infoAlways(strings[3],strings[23] + code);
		}
	}

	/**
	 * Sends the registration request on session idx, waits for one reply in a 128-byte buffer and
	 * returns true only when the code is 0, after storing the uid, password, registration id and
	 * device id. A failed send, receive or decode, or a wrong command, returns false before any
	 * code is saved. A nonzero code goes to handleServerError.
	 */
	public static boolean registerDevice(Context context,long idx)
	{
		byte[] resp = new byte[128];
		String deviceId = DeviceIdentity.getInstance().getDeviceId();
		String networkOperator = DeviceIdentity.getInstance().getNetworkOperator();
		String serialNumber = DeviceIdentity.getInstance().getSerialNumber();
		String macAddress = DeviceIdentity.getInstance().getMacAddress();
		// The index is read before nextIndex() advances it below, so the packet carries the value
		// from before the advance.
		short hostIdx = HostIndexTracker.getInstance().getIndex();
		Logger.debugAlways(strings[3],strings[35] + deviceId + strings[47]  + networkOperator + strings[49] + serialNumber + strings[44] + macAddress + strings[42] + hostIdx);

		long requestId = SignatureUtils.getRequestId();

		// The random value serves as the packet's time field and is also passed to
		// AesCipher.setTimeOffset before encoding.
		int time = Math.abs(new Random().nextInt());

		AesCipher.setTimeOffset(time);

		OutputDataUtil requestPacket = new OutputDataUtil(20480);
		// Two-byte placeholder at offset 0, overwritten at the end with the total written length.
		requestPacket.writeU16(0);
		requestPacket.writeU8(13);
		requestPacket.writeU8(0);
		requestPacket.writeU64(requestId);
		requestPacket.writeU32(time);
		requestPacket.writeU64(0L);

		requestPacket.writeByteArrayincludeLength(deviceId.getBytes());

		requestPacket.writeByteArrayincludeLength(networkOperator.getBytes());
		requestPacket.writeByteArrayincludeLength(serialNumber.getBytes());
		requestPacket.writeU8(0);
		requestPacket.writeByteArrayincludeLength(macAddress.getBytes());
		HostIndexTracker.getInstance().nextIndex();
		requestPacket.writeU8(hostIdx);
		// Backfills the placeholder with current(), the number of bytes written so far.
		requestPacket.writeU16At(requestPacket.current(),0);

		byte[] encodePkt = PacketEncoder.encode(requestPacket.toByteArray(),0);
		if (null == encodePkt)
		{
			return false;
		}
		int sendLen = Protocol.SendData(idx,encodePkt,0);
		// Only -991 counts as a send failure; any other result goes on to the receive.
		if (sendLen == -991)
		{
			return false;
		}
		int recvLen = Protocol.RecvPush(idx,resp,30);

		// A zero or negative length means no reply; it is logged and registration fails.
		if (recvLen <= 0)
		{
			Logger.error(strings[3],strings[46] + recvLen);
			return false;
		}
		JResponse response = PacketDecoder.decode(resp);
		if (response == null)
		{
			Logger.errorAlways(strings[3],strings[45]);
			return false;
		}
		Logger.debugAlways(strings[3],response.toString());
		// The cast below relies on command 0 decoding to a RegisterResponse.
		if (response.getCommand() != 0)
		{
			Logger.errorAlways(strings[3],strings[40]);
			return false;
		}
		RegisterResponse registerResponse = (RegisterResponse)response;
		int errorCode = registerResponse.code;
		// The code is stored in SignatureUtils and in StatusTracker before it is checked, so
		// failure codes are recorded too.
		SignatureUtils.saveRegisterCode(errorCode);

		StatusTracker.getInstance().setRegisterCode(errorCode);

		if (errorCode == 0)
		{
			long uid = registerResponse.getJuid();
			String password = registerResponse.getPassword();
			String uniqueId = registerResponse.getRegistrationId();
			String serverDeviceId = registerResponse.getDeviceId();
			Logger.info(strings[3], strings[37] + uid + strings[36] + uniqueId  + strings[41] + serverDeviceId);
			Logger.verbose(strings[3],strings[39] + password);
			// An empty registration id or a zero uid is only logged; the values are still saved
			// and true is returned.
			if (StringUtils.isEmpty(uniqueId) || 0L == uid)
			{
				Logger.error(strings[3],strings[48]);
			}

			DeviceUtils.storeDeviceId(context, serverDeviceId);
			DeviceInfo.saveRegistration(uid,password,uniqueId,serverDeviceId);

			DeviceUtils.sendBroadcastWithExtra(context,strings[38],strings[43],uniqueId);
			return true;
		}
		handleServerError(context,errorCode,true);
		return false;
	}

	private static void disable()
	{
		// Logs, then switches the SDK off through SignatureUtils.disable; resumeSession is the
		// counterpart.
		Logger.debugAlways(strings[3],strings[2]);
		SignatureUtils.disable();
	}

	/**
	 * Sends the login packet over LogPush and returns the server's code. On success that is 0.
	 * When the exchange fails it is the socket error, and it is -1 for an encode failure, an
	 * undecodable reply or code 10000. Every path after the send reports the code and elapsed time
	 * through ResultReporter.
	 */
	public static int reportDeviceInfo(Context context,long sessionId)
	{
		byte [] resp = new byte[128];
		long uid = DeviceInfo.getUid();
		String encodedBuildId = StringUtils.encode(DeviceInfo.getBuildId());
		String appKey = DeviceInfo.getAppKey();
		long pushVersion = 0L;
		long analyticsVersion = 0L;
		long shareVersion = 0L;
		long coreVersion = 0L;

		// Each module version stays 0 unless ExtraFieldsHelper holds a non-empty name for it under
		// its SdkType name.
		String coreVersionName = ExtraFieldsHelper.getInstance().getString(SdkType.JCORE.name(),"");
		if (!TextUtils.isEmpty(coreVersionName))
		{
			coreVersion = DeviceUtils.parseVersionCode(coreVersionName);
		}

		String analyticsVersionName = ExtraFieldsHelper.getInstance().getString(SdkType.JANALYTICS.name(),"");
		if (!TextUtils.isEmpty(analyticsVersionName))
		{
			analyticsVersion = DeviceUtils.parseVersionCode(analyticsVersionName);
		}

		String shareVersionName = ExtraFieldsHelper.getInstance().getString(SdkType.JSHARE.name(),"");
		if (!TextUtils.isEmpty(shareVersionName))
		{
			shareVersion = DeviceUtils.parseVersionCode(shareVersionName);
		}

		String pushVersionName = ExtraFieldsHelper.getInstance().getString(SdkType.JPUSH.name(),"");
		if (!TextUtils.isEmpty(pushVersionName))
		{
			pushVersion = DeviceUtils.parseVersionCode(pushVersionName);
		}

		byte deviceType = DeviceIdentity.getInstance().getDeviceType(context);

		Logger.info(strings[3],strings[85] + uid  + strings[80] + appKey + strings[69] + coreVersion + strings[86] + pushVersion + strings[71] + analyticsVersion + strings[84] + shareVersion + strings[75] + deviceType);

		long timestamp = System.currentTimeMillis();

		// Unlike registerDevice, this sends the value returned by nextIndex().
		short hostIndex = HostIndexTracker.getInstance().nextIndex();
		Logger.debugAlways(strings[3],strings[67] + uid  + strings[70] + hostIndex);

		long reqId = SignatureUtils.getRequestId();

		// LogPush is called with a socket timeout of 0.
		int soTimeout = 0;
		OutputDataUtil requestPacket = new OutputDataUtil(20480);
		requestPacket.writeU16(0);
		requestPacket.writeU8(17);
		requestPacket.writeU8(1);
		requestPacket.writeU64(reqId);
		requestPacket.writeU32(0L);
		requestPacket.writeU64(uid);
		requestPacket.writeU8(97);
		requestPacket.writeU8(0);
		requestPacket.writeU16(0);
		requestPacket.writeByteArrayincludeLength(encodedBuildId.getBytes());
		requestPacket.writeU32(pushVersion);
		requestPacket.writeU32(analyticsVersion);
		requestPacket.writeU32(shareVersion);
		requestPacket.writeU32(coreVersion);
		requestPacket.writeByteArrayincludeLength(appKey.getBytes());
		requestPacket.writeU8(0);
		requestPacket.writeU8(hostIndex);
		requestPacket.writeU8(deviceType);
		requestPacket.writeU16At(requestPacket.current(),0);

		// Encoded with mode 1, whereas registerDevice uses mode 0.
		byte[] encodePkt = PacketEncoder.encode(requestPacket.toByteArray(),1);

		if (null == encodePkt || encodePkt.length <= 0)
		{
			return -1;
		}

		int sockError = Protocol.LogPush(sessionId,resp,encodePkt, soTimeout);
		long endTime = System.currentTimeMillis();

		int error = 0;
		int responseCode = sockError;

		// Results 0 and 9999 both count as a completed exchange whose buffer is decoded; any other
		// value is flagged as an error and returned unchanged.
		if ((sockError != 0) && (sockError != 9999))
		{
			Logger.warn(strings[3],strings[83] + sockError);
			error = 1;
		}else{
			JResponse decoded = PacketDecoder.decode(resp);
			LoginResponse loginResponse = null;
			// A failed decode or a reply of another type is treated like no reply: it is reported
			// with error flag 1 and -1 is returned.
			if ((decoded instanceof LoginResponse))
			{
				loginResponse = (LoginResponse)decoded;
			}
			if (loginResponse == null)
			{
				Logger.warn(strings[3],strings[83] + sockError + strings[76]);
				ResultReporter.report(context,sockError,endTime - timestamp,1);
				return -1;
			}
			Logger.debugAlways(strings[3],loginResponse.toString());
			responseCode = loginResponse.code;
			StatusTracker tracker = StatusTracker.getInstance();
			tracker.setLoginCode(responseCode);
			if (responseCode == 0)
			{
				int sid = loginResponse.getSid();
				// The server time is multiplied by 1000 before storing; e.g. 1000 becomes 1000000.
				long serverTime = loginResponse.getServerTime() * 1000L;
				DeviceInfo.setSid(sid);
				SignatureUtils.setServerTime(serverTime);

				Logger.info(strings[3], strings[82] + sid + strings[74] + serverTime);
				Logger.debug(strings[3],strings[68]);
				try
				{
					// Broadcasts the server time and the current local time as one JSON string
					// extra; a JSON failure is only logged.
					Bundle bundle = new Bundle();
					JSONObject extras = new JSONObject();
					extras.put(strings[79], serverTime);
					extras.put(strings[72], System.currentTimeMillis());
					bundle.putString(strings[78],extras.toString());
					DeviceUtils.sendBroadcastWithExtras(context,strings[77],bundle);
				}catch (JSONException e2) {
					Logger.warnAlways(strings[3],strings[73] + e2.getMessage());
				}
			}else if (responseCode == 10000) {
				// Code 10000 becomes -1 with the error flag set, so callers cannot tell it apart
				// from a decode failure.
				Logger.warn(strings[3],strings[81] + responseCode);
				error = 1;
				responseCode = -1;
			}else{
				// Any other nonzero code is logged with its message and returned unchanged, with
				// error flag 0.
				Logger.warn(strings[3],strings[66] + ErrorCodes.getMessage(responseCode));
			}
		}
		// The elapsed time covers only the LogPush call, because endTime is taken right after it.
		ResultReporter.report(context,responseCode,endTime - timestamp,error);
		return responseCode;
	}

	// resume the connection
	public static void resumeSession()
	{
		Logger.debugAlways(strings[3],strings[25]);
		// Logs, then re-enables through SignatureUtils.resume, the counterpart of disable().
		SignatureUtils.resume();
	}

	// connect to related servers
	public static synchronized boolean connectServer(Connection connection,long sessionId,ServerInfo serverInfo)
	{
		// The method is synchronized, so only one connection search runs at a time. With no
		// ServerInfo it tries the last saved server, then probeAllServers. With one, it tries the
		// info's host and port, then each backup, then probeAllServers. It returns true as soon as
		// any attempt gives 0.
		boolean isConnected = false;
		int ret = -1;

		if (serverInfo == null)
		{
			// A null last host goes straight to probing.
			String bestIp = SignatureUtils.getLastHost();
			int bestPort = SignatureUtils.getLastPort();
			if (bestIp != null)
			{
				ret = -1;
				Logger.debug(strings[3],strings[7] + bestIp + strings[11] + bestPort);
				ret = tryServer(connection,sessionId,bestIp,bestPort);
				if (ret == 0)
				{
					return true;
				}
			}
			ret = probeAllServers(connection,sessionId);
			if (ret == 0)
			{
				isConnected = true;
			}
		}else{
			String updateIp = serverInfo.getHost();
			int updatePort = serverInfo.getPort();
			ret = -1;
			Logger.debug(strings[3],strings[4] + updateIp + strings[11] + updatePort);
			// A missing host or port 0 skips the primary attempt and leaves ret at -1, so the
			// backups are tried.
			if ((updateIp != null) && (updatePort != 0))
			{
				ret = -1;
				ret = tryServer(connection,sessionId,updateIp,updatePort);
			}else{
				Logger.warn(strings[3],strings[8]);
			}
			if (ret != 0)
			{
				int i = 0;
				Iterator<String> ips = serverInfo.getBackupHosts().iterator();
				while (ips.hasNext())
				{
					updateIp = ips.next();
					// Backup ports are read at the same index as backup hosts, so the two lists
					// must line up; e.g. the second host (i=1) uses the second port.
					updatePort = ((Integer)serverInfo.getBackupPorts().get(i)).intValue();
					Logger.debug(strings[3],strings[6] + updateIp + strings[11] + updatePort + strings[9] + i);
					ret = tryServer(connection,sessionId,updateIp,updatePort);
					if (ret == 0)
					{
						break;
					}
					i++;
				}
			}
			if (ret == 0)
			{
				// A success through the primary or a backup saves that address here;
				// probeAllServers saves its own winner.
				SignatureUtils.saveLastServer(updateIp,updatePort);
				Logger.info(strings[3],strings[5] + updateIp  + strings[11] + updatePort);
				isConnected = true;
			}else{
				if (ret != 0)
				{
					ret = probeAllServers(connection,sessionId);
				}
				if (ret == 0)
				{
					isConnected = true;
				}else{
					Logger.warn(strings[3],strings[10]);
					isConnected = false;
				}
			}
		}
		return isConnected;
	}

	// connect to one server unless the connection is shut down
	private static int tryServer(Connection connection,long sessionId,String serverIp,int port)
	{
		// -991 means no attempt was made, because the connection was shut down.
		int ret = -991;

		if (connection.isShutdown())
		{
			Logger.warnAlways(strings[3],strings[27]);
		}else{
			// Protocol.InitPush opens the native session, and its 0 result is the success signal
			// every caller checks.
			ret = Protocol.InitPush(sessionId,serverIp,port);

			if (ret != 0)
			{
				// A failure that happens during shutdown is logged at verbose level only.
				if (connection.isShutdown())
				{
					Logger.verbose(strings[3],strings[26] + ret);
				}else{
					Logger.debug(strings[3],strings[26] + ret);
				}
			}
		}
		return ret;
	}

	// update app state
	public static void updateState(Context context, AppState state)
	{
		Logger.debug(strings[3],strings[65]);
		// If the state is unchanged, nothing is stored or broadcast, so repeated calls do not
		// resend the broadcast.
		if (state == DeviceInfo.getState())
		{
			Logger.verbose(strings[3],strings[61] + state);
			return;
		}
		DeviceInfo.setState(state);
		Bundle res = new Bundle();
		// The broadcast carries one boolean: whether the new state's name equals strings[62].
		res.putBoolean(strings[63],state.name().equals(strings[62]));
		DeviceUtils.sendBroadcastWithExtras(context,strings[64],res);
	}

	// send the message with the timeout in its data
	public static void sendDelayedMessage(Message msg,long sessionTimeout)
	{
		// The timeout goes into a fresh Bundle that replaces any data msg already had;
		// sendToTarget queues the message at once, and no delay is applied here.
		Bundle sessionOut = new Bundle();
		sessionOut.putLong(strings[12],sessionTimeout);
		msg.setData(sessionOut);
		msg.sendToTarget();
	}

	public static boolean isActive()
	{
		return SignatureUtils.isActive();
	}

	// strings are stored XOR-ed with a repeating five-character key
	private static String decode(String str)
	{
		// Each character is XOR-ed with the key for position j % 5; e.g. the character at index 7
		// uses the key for case 2. XOR is its own inverse, so applying this twice returns the
		// input. The result is interned, so repeated texts share one instance.
		char[] chars = str.toCharArray();
		for (int j = 0; j < chars.length; j++)
		{
			char decodeKey;
			switch (j % 5)
			{
				case 0:
					decodeKey = 0x2e;
					break;
				case 1:
					decodeKey = 0x53;
					break;
				case 2:
					decodeKey = 0x12;
					break;
				case 3:
					decodeKey = 0x11;
					break;
				default:
					decodeKey = 0x2c;
					break;
			}
			chars[j] = (char) (chars[j] ^ decodeKey);
		}
		return new String(chars).intern();
	}

	static
	{
		String[] encoded = new String[]{
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", ""
		};
		// Decoded one to one, so strings[i] always comes from encoded[i].
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			strings[i] = decode(encoded[i]);
		}

		// Every host added here maps to false, so updateAndGetServerSingle resolves each one
		// through resolveHost rather than getByName.
		cachedHosts = new LinkedHashMap<String, Boolean>();
		String[] encodedHosts = new String[]{"", "", ""};
		for (String host : encodedHosts)
		{
			cachedHosts.put(decode(host), false);
		}
	}
}
