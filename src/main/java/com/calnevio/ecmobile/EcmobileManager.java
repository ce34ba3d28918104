/*
 * Reports the registration result through the RegisterApp callback on the calling thread, before
 * registerApp returns, so callers must be ready for the response during the call itself.
 */
package com.calnevio.ecmobile;

/**
 * Registers the app with the shop's service when it comes to the foreground. The API has no
 * registration path, so registering always succeeds at once.
 */
public class EcmobileManager
{
	public interface RegisterApp
	{
		public void onRegisterResponse(boolean success);
	}

	public static void registerApp(RegisterApp registerApp)
	{
		registerApp.onRegisterResponse(true);
	}
}
