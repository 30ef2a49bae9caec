/*
 * Names the server business error keys as string constants and builds an empty-body error whose
 * message is the EMPTY_BODY key.
 */
package com.galtalor.android.mss.sdk.model

class ApiBusinessException : ApiExceptionServerJson() {

    companion object {

        const val USER_NOT_FOUND: String = "error.user.not_found"
        const val LINK_ALREADY_INSTALLED: String = "error.install.box.already_in_use"
        const val ROOM_DUPLICATE: String = "error.room.duplicate"
        const val EMPTY_BODY: String = "error.empty.body"
        const val INVALID_PUSH_ID: String = "error.invalid.push_id"

        /**
         * Returns a new instance on each call, with the message set to the key itself rather than
         * to readable text.
         */
        fun newEmptyBodyError(): ApiBusinessException {
            val exception = ApiBusinessException()
            exception.message = EMPTY_BODY
            return exception
        }

    }

}
