// Stand-in for UC's game SDK: the official build looks this class up by name to know that it runs
// with UC's SDK; nothing else of it is called.
package cn.uc.gamesdk.sa;

public class UCGameSdk {
}
