/*
 * Sends a message at a given level to the log of the agent or service whose main thread is
 * calling, tagged with the caller's class and method. The five public methods differ only in level
 * and all go through log, which reads the stack and the thread name. When no matching agent or
 * service instance is found, log falls back to an anonymous java.util.logging logger.
 */
package lormero.util;

import lormero.container.AgentContainer;
import lormero.container.agent.Agent;
import lormero.container.service.Service;
import lormero.platform.Platform;

import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Logger {

  /**
   * A thread named "c1: a1: main agent thread" yields container "c1" and agent "a1", and neither
   * part may contain a colon.
   */
  private static Pattern agentThreadPattern = Pattern.compile("^([^:]+): ([^:]+): main agent thread$");
  private static Pattern serviceThreadPattern = Pattern.compile("^([^:]+): ([^:]+): main service thread$");

  private Logger() {
  }

  public static void logFinest(String message) {
    log(Level.FINEST, message);
  }

  public static void logFine(String message) {
    log(Level.FINE, message);
  }

  public static void logInfo(String message) {
    log(Level.INFO, message);
  }

  public static void logWarning(String message) {
    log(Level.WARNING, message);
  }

  public static void logSevere(String message) {
    log(Level.SEVERE, message);
  }  

  private static void log(Level level, String message) {
    String[] callPoint = new String[2];
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    int ix; // looking for Logger
    // Stops at the first Logger frame, which is log itself, because the frames before it belong to
    // Thread.getStackTrace. If no Logger frame is found, ix ends at stack.length.
    for (ix = 0; ix < stack.length; ix++) {
      StackTraceElement frame = stack[ix];
      String cname = frame.getClassName();
      if (cname.equals(Logger.class.getName())) {
        break;
      }
    }
    // Skipping log and the public level method lands on the outside caller's frame, which holds
    // only because each public method calls log directly.
    ix += 2; // ix now points to the element calling Logger
    // if not possible (only in theory), callpoint remains null, null
    if (ix < stack.length) {
      StackTraceElement frame = stack[ix];
      callPoint[0] = frame.getClassName();
      callPoint[1] = frame.getMethodName();
    }
    // get the container and agent names and find the agent instance
    String currentThreadName = Thread.currentThread().getName();
    Matcher agentMatcher = agentThreadPattern.matcher(currentThreadName);
    // A missing container or agent instance anywhere in this chain falls through to the service
    // check instead of returning.
    if (agentMatcher.find()) {
      String containerName = agentMatcher.group(1);
      String agentName = agentMatcher.group(2);
      if (containerName != null && agentName != null) {
        AgentContainer ac = Platform.getContainer(containerName);
        if (ac != null) {
          Agent agent = ac.getAgentManager().getAgentInstance(agentName);
          if (agent != null) {
            agent.log(level, callPoint, message);
            return;
          }
        }
      }
    }

    // The same lookup for service threads, reached only when no agent instance took the message.
    Matcher serviceMatcher = serviceThreadPattern.matcher(currentThreadName);
      if (serviceMatcher.find()) {
        String containerName = serviceMatcher.group(1);
        String serviceName = serviceMatcher.group(2);
        if (containerName != null && serviceName != null) {
          AgentContainer ac = Platform.getContainer(containerName);
          if (ac != null) {
            Service service = ac.getServiceManager().getServiceInstance(serviceName);
            if (service != null) {
              service.log(level, callPoint, message);
              return;
            }
          }
        }
      }

    // if anything is missing, log via system log
    java.util.logging.Logger.getAnonymousLogger().logp(level, callPoint[0], callPoint[1], message);
  }
}
