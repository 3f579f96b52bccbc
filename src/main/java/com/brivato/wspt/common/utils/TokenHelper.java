/*
 * Builds signed tokens from a user string of the form "issuer/name@sessionType". It also computes
 * a token lifetime from the delays carried by a command sequence.
 */
package com.brivato.wspt.common.utils;

import com.devexperts.mdd.auth.util.SignedToken;
import com.brivato.wspt.common.commands.Command;
import com.brivato.wspt.common.commands.ConnectCommand;
import com.brivato.wspt.common.commands.DelayCommand;

import java.time.Duration;

public class TokenHelper {

  public static String generateToken(String user, String userIssuer, String userSessionType,
                                     String tokenSecretKey, long tokenLifetime) {
    // For the user "iss/u1@web", the issuer is "iss", the name is "u1" and the subject is "web". A
    // non-empty userIssuer or userSessionType replaces the matching part. The '/' must come before
    // '@', or the substrings throw.
    int indexOfIssuer = user.indexOf('/');
    int indexOfSubject = user.indexOf('@');
    String userIssuerFinal = userIssuer.isEmpty() ? user.substring(0, indexOfIssuer) : userIssuer;
    String userFinal = user.substring(indexOfIssuer + 1, indexOfSubject);
    String userSessionTypeFinal =
      userSessionType.isEmpty() ? user.substring(indexOfSubject + 1) : userSessionType;
    SignedToken signedToken = SignedToken.newBuilder()
      .setIssuer(userIssuerFinal)
      .setSubject(userSessionTypeFinal)
      .setMessage(userFinal + ",stocks;options")
      .setIssuedNow()
      .setExpirationFromNow(Duration.ofMillis(tokenLifetime))
      .toToken();

    return signedToken.signToken(tokenSecretKey);
  }

  /**
   * Total delay of connect and delay commands plus one hour.
   */
  public static long calGenTokenExp(Command[] commands) {
    long totalDelay = 0;
    for (Command command : commands) {
      // The check compares exact classes, so instances of subclasses add nothing.
      if (command.getClass() == ConnectCommand.class) {
        totalDelay += ((ConnectCommand)command).getInMiliseconds();
      } else if (command.getClass() == DelayCommand.class) {
        totalDelay += ((DelayCommand)command).getDuration();
      }
    }

    // For example, a connect of 1000 ms plus a delay of 5000 ms gives 3606000.
    return totalDelay + 3600000L;
  }
}
