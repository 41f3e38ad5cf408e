/*
 * Contract for reading success and error details and setting success; extending Serializable makes
 * every implementer serializable.
 */
package com.selvitix.Entity;

import java.io.Serializable;

public interface WebEntityInterface extends Serializable
{

   public boolean isSuccess();

   public String getErrorMessage();

    public int getErrorCode();

   public void setSuccess(boolean value);

}
