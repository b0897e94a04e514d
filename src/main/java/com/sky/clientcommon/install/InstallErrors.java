package com.sky.clientcommon.install;

/** Text for the result codes of PlatformInstall (the platform's install codes plus its own). */
public final class InstallErrors {
    private InstallErrors() {
    }

    public static String getErrorMessage(int code) {
        switch (code) {
            case PlatformInstall.INSTALL_SUCCESS: return "success";
            case 0: return "no install method available";
            case PlatformInstall.ERROR_PERMISSION_DENIED: return "install permission denied (INSTALL_PACKAGES)";
            case PlatformInstall.ERROR_UNKNOWN: return "unknown error";
            case PlatformInstall.ERROR_EXISTING_PERMISSION: return "a permission it defines is already defined by another app";
            case -1: return "package already exists";
            case -2: return "invalid apk";
            case -3: return "invalid uri";
            case -4: return "insufficient storage";
            case -5: return "duplicate package";
            case -6: return "no shared user";
            case -7: return "update incompatible (signatures differ)";
            case -8: return "shared user incompatible";
            case -9: return "missing shared library";
            case -10: return "replace couldn't delete the old package";
            case -11: return "dexopt failed";
            case -12: return "older sdk";
            case -13: return "conflicting provider";
            case -14: return "newer sdk";
            case -15: return "test only";
            case -16: return "cpu abi incompatible";
            case -17: return "missing feature";
            case -18: return "container error";
            case -19: return "invalid install location";
            case -20: return "media unavailable";
            case -25: return "version downgrade";
            case -100: return "parse failed: not an apk";
            case -101: return "parse failed: bad manifest";
            case -102: return "parse failed: unexpected exception";
            case -103: return "parse failed: no certificates";
            case -104: return "parse failed: inconsistent certificates";
            case -105: return "parse failed: certificate encoding";
            case -106: return "parse failed: bad package name";
            case -107: return "parse failed: bad shared user id";
            case -108: return "parse failed: manifest malformed";
            case -109: return "parse failed: manifest empty";
            case -110: return "internal error";
            case -111: return "user restricted";
            default: return "install failed, code " + code;
        }
    }
}
