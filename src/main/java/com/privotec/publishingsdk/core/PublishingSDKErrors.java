/*
 * Defines numeric error codes with text descriptions for the SDK's core, runtime-config, app-shelf
 * and dynamic-app-expansion areas. Each area has a base constant derived from the core base
 * 0x01000000, and its errors are small offsets from that base. Because each initializer calls
 * getCode on a constant declared above it, a base must stay declared before the constants built on
 * it. Callers read a value through getCode and getDescription.
 */
package com.privotec.publishingsdk.core;

public enum PublishingSDKErrors
{
	/**
	 * Code 0 means success, apart from every error range.
	 */
	PSDK_NO_ERROR(0, "publishing sdk core, no error"),
	
	// Core Errors
	PSDK_CORE_BASE_ERROR(0x01000000, "publishing sdk core, base error"),

	// Runtime Config Errors
	PSDK_RUNTIME_CONFIG_BASE_ERROR(PSDK_CORE_BASE_ERROR.getCode() + 0x0100, "publishing sdk runtime config, base error"),
	/**
	 * Uses the base code itself, 0x01000000 + 0x0100 = 0x01000100, so this constant and
	 * PSDK_RUNTIME_CONFIG_BASE_ERROR share one number and getCode alone does not tell them apart.
	 */
	PSDK_RUNTIME_CONFIG_UKNOWN_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode(), "unknown exception caught"),
	PSDK_RUNTIME_CONFIG_NOT_INITIALIZED_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 1, "RuntimeConfig class wasn't initialize"),
	PSDK_RUNTIME_CONFIG_DETECTING_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 2, "RuntimeConfig call to runConfig() not allowed whilst in 'detecting' state"),
	PSDK_RUNTIME_CONFIG_DOWNLOADING_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 3, "RuntimeConfig call to runConfig() not allowed whilst in 'downloading' state"),
	PSDK_RUNTIME_CONFIG_INSTALLING_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 4, "RuntimeConfig call to runConfig() not allowed whilst in 'installing' state"),
	PSDK_RUNTIME_CONFIG_FAILED_TO_READ_LOCAL_VERSION_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 5, "RuntimeConfig failed to read the current installed gld version"),
	PSDK_RUNTIME_CONFIG_FAILED_TO_DOWNLOAD_GLD_CONFIG_FILE_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 6, "RuntimeConfig failed to download the configuration file gld.json"),
	PSDK_RUNTIME_CONFIG_FAILED_TO_PARSE_GLD_CONFIG_FILE_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 7, "RuntimeConfig failed to parse the configuration file gld.json"),
	PSDK_RUNTIME_CONFIG_GLD_CONFIG_FILE_MISSING_KEY_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 8, "RuntimeConfig the configuration file gld.json is missing key"),
	PSDK_RUNTIME_CONFIG_FAILED_TO_DOWNLOAD_BUNDLE_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 9, "RuntimeConfig failed to download bundle zip file"),
	/**
	 * Highest runtime-config code, 0x01000100 + 10 = 0x0100010A, leaving 0x0100010B to 0x0100011F
	 * free before the app-shelf base 0x01000120.
	 */
	PSDK_RUNTIME_CONFIG_FAILED_TO_UNZIP_BUNDLE_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 10, "RuntimeConfig failed to unzip bundle zip file"),
	
	//Appl Shelf Errors
	PSDK_APPSHELF_BASE_ERROR(PSDK_CORE_BASE_ERROR.getCode() + 0x0120, "publishing sdk appshelf, base error"),
	/**
	 * Shares the value 0x01000120 with PSDK_APPSHELF_BASE_ERROR, as the runtime-config unknown
	 * error shares its base.
	 */
	PSDK_APPSHELF_UKNOWN_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode(), "unknown exception caught"),
	PSDK_APPSHELF_PROCESSING_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 1, "AppShelf still processing previous request"),
	PSDK_APPSHELF_FAILED_TO_GET_CONFIGURATION_URLS_FROM_SERVER_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 2, "AppShelf failed to get configuration urls from the server"),
	PSDK_APPSHELF_FAILED_TO_GET_CONFIG_FOR_CONFIGURATION_URLS_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 3, "AppShelf failed to get configuration for given configuration urls from the server"),
	PSDK_APPSHELF_FAILED_PARSE_CONFIGURATION_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 4, "AppShelf failed parse json configuration for given configuration urls from the server"),
	PSDK_APPSHELF_FAILED_PARSE_LOCAL_CONFIGURATION_FILE_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 5, "AppShelf failed parse local json configuration file (content.json)"),
	PSDK_APPSHELF_MANDATORY_CONFIGURATION_MISSING_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 6, "AppShelf failed, mandatory paramters in missing fron configuration for given configuration urls"),
	PSDK_APPSHELF_FAILED_TO_DOWNLOAD_SKIN_URL_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 7, "AppShelf failed to download the layout files for given configuration urls"),
	PSDK_APPSHELF_FAILED_TO_UNZIP_LAYOUT_FILE_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 8, "AppShelf failed to unzip layout file"),
	PSDK_APPSHELF_CONFIGURATION_NUM_OF_APPS_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 9, "AppShelf failed, less application resources available then the value of numOfApps"),
	PSDK_APPSHELF_FAILED_TO_DOWNLOAD_THUMBNAIL(PSDK_APPSHELF_BASE_ERROR.getCode() + 10, "AppShelf failed to download thumbnail file"),
	PSDK_APPSHELF_THUMBNAIL_CRC_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 11, "AppShelf crc check for thumbnail was failed"),
	PSDK_APPSHELF_FAILED_TO_SAVE_CONFIG_FILE_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 12, "AppShelf failed to save configuration file"),
	PSDK_APPSHELF_LOCATION_IS_NOT_READ_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 13, "AppShelf can't be display for the requested location, since it is not ready yet."),
	PSDK_APPSHELF_FAILED_TO_READ_LOCAL_CONFIG_FILE_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 14, "AppShelf failed to read current content.json file"),
	PSDK_APPSHELF_FAILED_TO_DOWNLOAD_ADDITIONAL_RESOURCES_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 15, "AppShelf failed to download additional resources"),
	/**
	 * 0x01000120 + 16 = 0x01000130, still below the dynamic-app-expansion base 0x01000140, so the
	 * ranges do not overlap.
	 */
	PSDK_APPSHELF_SERVICE_IS_DISABLE_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 16, "AppShelf service is disabled"),
	
	//Dynamic-App-Expansion Errors
	PSDK_DYNAPPEX_BASE_ERROR(PSDK_CORE_BASE_ERROR.getCode() + 0x0140, "publishing sdk dynamic app expansion, base error"),
	/**
	 * Equal to the dynamic-app-expansion base, 0x01000140; this range runs up to 0x01000142.
	 */
	PSDK_ADYNAPPEX_UKNOWN_ERROR(PSDK_DYNAPPEX_BASE_ERROR.getCode(), "unknown exception caught"),
	PSDK_DYNAPPEX_FAILED_TO_DOWNLOAD_ERROR(PSDK_DYNAPPEX_BASE_ERROR.getCode() + 1, "DynamicAppExpansion failed to download"),
	/**
	 * The semicolon ends the constant list; the fields and methods below apply to every constant.
	 */
	PSDK_DYNAPPEX_FAILED_TO_PARSE_MAIN_JSON_ERROR(PSDK_DYNAPPEX_BASE_ERROR.getCode() + 2, "DynamicAppExpansion failed to parse expansion.json");
	
	/**
	 * Assigned only in the constructor, once per constant.
	 */
	private int code;
	private String description;
	
	/**
	 * Called once for each constant while the enum class is initialized, in declaration order.
	 */
	private PublishingSDKErrors(int _code, String _description)
	{
		this.code = _code;
		this.description = _description;
	}
	
	/**
	 * Also read during class initialization, when later constants compute their codes from earlier
	 * bases.
	 */
	public int getCode()
	{
		return code;
	}
	
	public String getDescription()
	{
		return description;
	}
}
