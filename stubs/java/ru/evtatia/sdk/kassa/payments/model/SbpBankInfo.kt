// Stand-in for the kassa SDK's SbpBankInfo (ru.evtatia.sdk.kassa.payments.model): the SBP bank list
// as the API returns it (used here as a type only).
package ru.evtatia.sdk.kassa.payments.model

abstract class SbpBankInfo
