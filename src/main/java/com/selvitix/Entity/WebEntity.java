/*
 * Base for the entity classes, carrying a success flag, an error message and an error code that
 * the WebEntityInterface methods expose. The no-argument constructor leaves success false, the
 * message null and the code 0.
 */
package com.selvitix.Entity;

public class WebEntity implements WebEntityInterface
{

    /**
     * Fixes this class's serialized version, which matters because WebEntityInterface makes it
     * Serializable.
     */
    private static final long serialVersionUID = -5436137656419189125L;

    public WebEntity()
    {
    }

    public WebEntity(boolean success)
    {
        this.success = success;
    }

    /**
     * Records a failure, forcing success to false alongside the code and message.
     */
    public WebEntity(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        success = false;
    }

    @Override
    public boolean isSuccess()
    {
        return success;
    }

    @Override
    public String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public int getErrorCode()
    {
        return errorCode;
    }

    @Override
    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public boolean success;
    public String errorMessage;
    public int errorCode;
}
