// Stand-in for the thread factory whose threads run their task at background priority.
package utils;

public class BackgroundThreadFactory {
}
