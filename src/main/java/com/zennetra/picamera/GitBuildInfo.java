/*
 * Holds fixed build metadata as public string constants: the package name, the source branch, the
 * commit's author, hash, message and time, and the time, operating system and user of the build.
 * Nothing here is computed at runtime.
 */
package com.zennetra.picamera;

public class GitBuildInfo {
    public static final String packageName = "com.zennetra.picamera";

    public static final String gitBranch = "refs/heads/plan2.21";

    public static final String gitUserName = "devuser";

    public static final String gitUserEmail = "devuser@mail.example";

    public static final String gitCommitHash = "f7557dbfb0419de95a9b63d345674137c6453773";

    public static final String gitCommitMessage = "【修改功能-消费摄像头IPC-app终端】新增的报警类型支持无人值守设置【影响范围】无人值守;";

    public static final String gitCommitTime = "2023-09-26 19:43:50";

    public static final String buildTime = "2023-09-26 20:10:52";

    public static final String buildOs = "Windows 10";

    public static final String buildUser = "devuser";
}
