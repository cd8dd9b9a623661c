package request

import api.request.CredentialsRequestData

/** The body of v3/registration/: e-mail, password and the device fields. */
class RegistrationRequestData : CredentialsRequestData()
