package request

import api.request.CredentialsRequestData

/** The body of v3/login/: e-mail, password and the device fields. */
class LoginRequestData : CredentialsRequestData()
