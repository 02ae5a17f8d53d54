/*
 * Bridges Java and the native side through Seq messages. Each static method sends one call code
 * under the descriptor "kmgVpnV2". It writes any arguments into an input Seq and, when a value
 * comes back, reads it from an output Seq. SetLayerVpnSyscallAndroidRpcJava hands over a callback
 * object by reference: calls on that object arrive at a Stub subclass, which dispatches on the
 * code, while a Proxy wraps a reference and forwards calls outward. Failures cross as a string
 * after any result, where null or empty means success and anything else becomes an Exception on
 * the calling side.
 */
package github.com.bronze1man.kmg.kmgVpnV2;

import go.Seq;

public abstract class AndroidGenerated__GoMobileRpc {
	
	private AndroidGenerated__GoMobileRpc() {} // uninstantiable
	
	private static final String DESCRIPTOR = "kmgVpnV2";
	
	/**
	 * Each static method sends its own code with DESCRIPTOR, so the receiving side must map the
	 * same numbers to the same operations.
	 */
	private static final int CALL_Connect = 1;
	private static final int CALL_DisConnect = 2;
	private static final int CALL_GetCurrentStatusAndroid = 3;
	private static final int CALL_GetUptimeDurationInt = 4;
	private static final int CALL_GetVpnConfigSerializeString = 5;
	private static final int CALL_SetLayerVpnSyscallAndroidRpcJava = 6;
	private static final int CALL_SetVpnConfigFromSerialzeString = 7;
	
	public static void Connect() {
		// Connect takes no arguments and returns nothing, so both Seq buffers stay null.
		Seq _in = null;
		Seq _out = null;
		Seq.send(DESCRIPTOR, CALL_Connect, _in, _out);
		
	}
	
	public static void DisConnect() {
		Seq _in = null;
		Seq _out = null;
		Seq.send(DESCRIPTOR, CALL_DisConnect, _in, _out);
		
	}
	
	public static String GetCurrentStatusAndroid() {
		Seq _in = null;
		// Only an output buffer is needed, since the call sends nothing and reads back a single
		// string.
		Seq _out = new Seq();
		Seq.send(DESCRIPTOR, CALL_GetCurrentStatusAndroid, _in, _out);
		String _result;
		_result = _out.readString();
		return _result;
	}
	
	public static long GetUptimeDurationInt() {
		Seq _in = null;
		Seq _out = new Seq();
		Seq.send(DESCRIPTOR, CALL_GetUptimeDurationInt, _in, _out);
		long _result;
		_result = _out.readInt();
		return _result;
	}
	
	public static String GetVpnConfigSerializeString() {
		Seq _in = null;
		Seq _out = new Seq();
		Seq.send(DESCRIPTOR, CALL_GetVpnConfigSerializeString, _in, _out);
		String _result;
		_result = _out.readString();
		return _result;
	}
	
	public static void SetLayerVpnSyscallAndroidRpcJava(LayerVpnSyscallAndroidRpcJava cb) {
		Seq _out = null;
		Seq _in = new Seq();
		// A null callback is sent as a null reference; otherwise the object's ref is passed so
		// later callback calls can reach it.
		_in.writeRef(cb != null ? cb.ref() : null);
		Seq.send(DESCRIPTOR, CALL_SetLayerVpnSyscallAndroidRpcJava, _in, _out);
		
	}
	
	public static void SetVpnConfigFromSerialzeString(String s) {
		Seq _out = null;
		Seq _in = new Seq();
		_in.writeString(s);
		Seq.send(DESCRIPTOR, CALL_SetVpnConfigFromSerialzeString, _in, _out);
		
	}
	
	/**
	 * Methods that declare Exception report failure back across the bridge as an error string
	 * rather than a thrown object.
	 */
	public static interface LayerVpnSyscallAndroidRpcJava extends Seq.Object {
		public void CanConnectAndInit() throws Exception;
		public long EstablishTun(long mtu, String clientIp, String packListStr) throws Exception;
		public void OnError(String msg);
		public void OnStatusChange(String status);
		public long ProtectDialer(String network, byte[] srcIp, byte[] dstIp, long port) throws Exception;
		
		static final class Proxy implements LayerVpnSyscallAndroidRpcJava {
			/**
			 * Handle for the remote object; it is written first in every outgoing call so the
			 * receiver knows which object is addressed.
			 */
			private Seq.Ref ref;
			
			Proxy(Seq.Ref ref) { this.ref = ref; }
			
			public Seq.Ref ref() { return ref; }
			
			static final String DESCRIPTOR = "go.kmgVpnV2.LayerVpnSyscallAndroidRpcJava";
			
			/**
			 * Stub.call switches on these same constants, so each Proxy method and its matching
			 * Stub case must use the same code and the same argument order.
			 */
			static final int CALL_CanConnectAndInit = 0x10a;
			static final int CALL_EstablishTun = 0x20a;
			static final int CALL_OnError = 0x30a;
			static final int CALL_OnStatusChange = 0x40a;
			static final int CALL_ProtectDialer = 0x50a;
			
			public void call(int code, Seq in, Seq out) {
				// A Proxy only forwards outward, so an inbound call delivered to it is treated as
				// an error.
				throw new RuntimeException("cycle: cannot call proxy");
			}
			
			public void CanConnectAndInit() throws Exception {
				Seq _out = new Seq();
				Seq _in = new Seq();
				_in.writeRef(ref);
				Seq.send(DESCRIPTOR, CALL_CanConnectAndInit, _in, _out);
				String _err;
				_err = _out.readString();
				// Only a non-empty message throws: reading "" or null returns normally, while "tun
				// failed" becomes new Exception("tun failed").
				if (_err != null && !_err.isEmpty()) {
					throw new Exception(_err);
				}
			}
			
			public long EstablishTun(long mtu, String clientIp, String packListStr) throws Exception {
				Seq _out = new Seq();
				Seq _in = new Seq();
				_in.writeRef(ref);
				_in.writeInt(mtu);
				_in.writeString(clientIp);
				_in.writeString(packListStr);
				Seq.send(DESCRIPTOR, CALL_EstablishTun, _in, _out);
				long _result;
				// The result is read before the error string, mirroring the Stub's writeInt then
				// writeString; reading them in the other order would misread the buffer.
				_result = _out.readInt();
				String _err;
				_err = _out.readString();
				if (_err != null && !_err.isEmpty()) {
					throw new Exception(_err);
				}
				return _result;
			}
			
			public void OnError(String msg) {
				// No value or error comes back, so no output buffer is passed.
				Seq _out = null;
				Seq _in = new Seq();
				_in.writeRef(ref);
				_in.writeString(msg);
				Seq.send(DESCRIPTOR, CALL_OnError, _in, _out);
				
			}
			
			public void OnStatusChange(String status) {
				Seq _out = null;
				Seq _in = new Seq();
				_in.writeRef(ref);
				_in.writeString(status);
				Seq.send(DESCRIPTOR, CALL_OnStatusChange, _in, _out);
				
			}
			
			public long ProtectDialer(String network, byte[] srcIp, byte[] dstIp, long port) throws Exception {
				Seq _out = new Seq();
				Seq _in = new Seq();
				_in.writeRef(ref);
				_in.writeString(network);
				_in.writeByteArray(srcIp);
				_in.writeByteArray(dstIp);
				_in.writeInt(port);
				Seq.send(DESCRIPTOR, CALL_ProtectDialer, _in, _out);
				long _result;
				_result = _out.readInt();
				String _err;
				_err = _out.readString();
				if (_err != null && !_err.isEmpty()) {
					throw new Exception(_err);
				}
				return _result;
			}
		}
		
		abstract static class Stub implements LayerVpnSyscallAndroidRpcJava {
			/**
			 * The reference is made when the object is constructed, so the object can be passed to
			 * SetLayerVpnSyscallAndroidRpcJava straight away.
			 */
			private final Seq.Ref ref = Seq.createRef(this);
			
			static final String DESCRIPTOR = "go.kmgVpnV2.LayerVpnSyscallAndroidRpcJava";
			
			public Seq.Ref ref() { return ref; }
			
			/**
			 * Reads must follow the Proxy's write order.
			 */
			public void call(int code, Seq in, Seq out) {
				switch (code) {
				case Proxy.CALL_CanConnectAndInit: {
					try {
						CanConnectAndInit();
						// A null message marks success. An exception without a message sends its
						// class name, so it still reads as a failure.
						out.writeString(null);
					} catch (Exception e) {
						out.writeString(e.getMessage() == null ? e.toString() : e.getMessage());
					}
					break;
				}
				case Proxy.CALL_EstablishTun: {
					long param_mtu = in.readInt();
					String param_clientIp = in.readString();
					String param_packListStr = in.readString();
					try {
						long result = EstablishTun(param_mtu, param_clientIp, param_packListStr);
						out.writeInt(result);
						out.writeString(null);
					} catch (Exception e) {
						// On failure a zero result still fills the slot, so the Proxy reads the
						// same layout on both paths.
						long result = 0;
						out.writeInt(result);
						out.writeString(e.getMessage() == null ? e.toString() : e.getMessage());
					}
					break;
				}
				case Proxy.CALL_OnError: {
					String param_msg = in.readString();
					// No output is written, and an exception from OnError is not caught here, so
					// it propagates out of call.
					OnError(param_msg);
					break;
				}
				case Proxy.CALL_OnStatusChange: {
					String param_status = in.readString();
					OnStatusChange(param_status);
					break;
				}
				case Proxy.CALL_ProtectDialer: {
					String param_network = in.readString();
					byte[] param_srcIp = in.readByteArray();
					byte[] param_dstIp = in.readByteArray();
					long param_port = in.readInt();
					try {
						long result = ProtectDialer(param_network, param_srcIp, param_dstIp, param_port);
						out.writeInt(result);
						out.writeString(null);
					} catch (Exception e) {
						long result = 0;
						out.writeInt(result);
						out.writeString(e.getMessage() == null ? e.toString() : e.getMessage());
					}
					break;
				}
				default:
					// Any code other than the five Proxy constants ends in a RuntimeException.
					throw new RuntimeException("unknown code: "+code);
				}
			}
		}
	}
}
